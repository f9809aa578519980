/*
 * Opens a full-screen viewer over the given list of image strings, starting at the given index,
 * with the download button hidden.
 */
package com.evrolor.zhuazi.common;

import android.content.Context;

import cc.shinichi.library.ImagePreview;

import java.util.List;

public class ImagePreviewHelp {



    public static void showBigImage(Context mContext,int position,List<String> imageList){
        ImagePreview.getInstance()
                .setContext(mContext)
                .setIndex(position)
                .setImageList(imageList)
                .setShowDownButton(false)
                .start();

    }


}
