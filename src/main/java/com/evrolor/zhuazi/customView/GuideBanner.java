package com.evrolor.zhuazi.customView;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;

/**
 * The guide's Banner without type arguments, so GuideActivity can hand it its Int adapter and an
 * OnBannerListener of Any.
 */
@SuppressWarnings("rawtypes")
public class GuideBanner extends Banner {
    public GuideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
