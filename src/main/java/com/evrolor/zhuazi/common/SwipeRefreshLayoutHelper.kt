/*
 * Applies the app's main color, pull distance and spinner end position to a SwipeRefreshLayout,
 * then attaches the caller's refresh listener.
 */
package com.evrolor.zhuazi.common

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrolor.zhuazi.R

class SwipeRefreshLayoutHelper {


    fun initSwipeRefreshLayout(context: Context, swipeRefreshLayout: SwipeRefreshLayout, onRefreshListener: SwipeRefreshLayout.OnRefreshListener) {
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorMain))

        //设置下拉多少距离之后开始刷新数据
        swipeRefreshLayout.setDistanceToTriggerSync(300)

        // 该布尔值控制刷新进度条是(true)否(false)有缩放动画效果，
        // 该值是进度条转折的位置，和最后消失时候折叠的位置
        swipeRefreshLayout.setProgressViewEndTarget(true, 200)

        // The listener runs each time a pull passes the 300 px trigger distance set above.
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener)
    }

}
