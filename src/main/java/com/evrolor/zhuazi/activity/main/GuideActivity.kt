/*
 * Shows three guide images in a banner that doesn't auto-loop, with a 1000 scroll time. Only a tap
 * on the last image acts: it stores "isGuide" as true under Contants.sharePreferencesName, opens
 * MainActivity and finishes this screen. The banner is started in initData, stopped in onStop and
 * destroyed in onDestroy.
 */
package com.evrolor.zhuazi.activity.main

import android.content.Intent
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.Contants
import com.evrolor.zhuazi.MainActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.BannerAdapter
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {
        super.initData()
        val dataList: ArrayList<Int> = ArrayList<Int>()
        dataList.add(R.mipmap.guide_1)
        dataList.add(R.mipmap.guide_2)
        dataList.add(R.mipmap.guide_3)

        val adapter = BannerAdapter(dataList, this)
        banner_guide.setAdapter(adapter)
        banner_guide.isAutoLoop(false)
        banner_guide.setScrollTime(1000)
        banner_guide.setOnBannerListener(object : OnBannerListener<Any> {
            override fun OnBannerClick(data: Any?, position: Int) {
                // With three images the last index is 2, which equals size - 1; taps on earlier
                // pages do nothing.
                if (position == dataList.size - 1) {
                    SPUtil.put(this@GuideActivity, Contants.sharePreferencesName, "isGuide", true)
                    baseStartActivity(Intent(this@GuideActivity, MainActivity::class.java))
                    finishActivity()
                }
            }

        })

        banner_guide.start()

    }

    override fun onStop() {
        super.onStop()
        banner_guide.stop()
    }

    override fun onDestroy() {
        // The synthetic view lookup can yield null, so it is checked before destroy, which runs
        // ahead of super.onDestroy.
        if (banner_guide != null)
            banner_guide.destroy()
        super.onDestroy()
    }
}
