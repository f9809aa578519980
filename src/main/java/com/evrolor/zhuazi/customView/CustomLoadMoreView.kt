package com.evrolor.zhuazi.customView

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.evrolor.zhuazi.R

/**
 * The lists' load-more footer: loading, failed and no-more texts.
 */
class CustomLoadMoreView : LoadMoreView() {
    override fun getLayoutId() = R.layout.layout_load_more

    override fun getLoadingViewId() = R.id.load_more_loading

    override fun getLoadFailViewId() = R.id.load_more_fail

    override fun getLoadEndViewId() = R.id.load_more_end
}
