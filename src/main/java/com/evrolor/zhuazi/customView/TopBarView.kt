/*
 * Builds a top bar from an inflated layout with a title, a left image button and right text,
 * filled from XML attributes when inflated from XML. Inflation runs before the attribute reads so
 * their lookups find the children, and code-built instances keep the layout's own contents.
 * setTitle replaces the title text afterwards.
 */
package com.evrolor.zhuazi.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat

import com.evrolor.zhuazi.R

/**
 * 自定义TopBar
 */
class TopBarView : LinearLayoutCompat {

    constructor(context: Context) : super(context) {
        // Without attributes, the title, color, icon and right text stay as the layout file
        // defines them.
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
        initAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
        initAttrs(context, attrs)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_top_bar_view, this, true)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBarView)
        val title_text = typedArray.getString(R.styleable.TopBarView_title_text)
        // The title color defaults to the colorBlack resource and the left image to ic_back when
        // XML leaves them unset.
        val title_color = typedArray.getColor(R.styleable.TopBarView_title_color, resources.getColor(R.color.colorBlack))
        val left_image = typedArray.getResourceId(R.styleable.TopBarView_left_img, R.drawable.ic_back)
        val right_text = typedArray.getString(R.styleable.TopBarView_right_text)
        findViewById<TextView>(R.id.top_bar_title).text = title_text
        findViewById<TextView>(R.id.top_bar_title).setTextColor(title_color)
        findViewById<AppCompatImageView>(R.id.top_bar_left_btn).setImageResource(left_image)
        findViewById<TextView>(R.id.top_bar_right_btn).text = right_text
        // Releases the TypedArray after every value above is read.
        typedArray.recycle()
    }

    private fun setLeftListener() {

    }

    private fun setRightListener() {

    }


    /**
     * 在代码中设置标题
     */
    fun setTitle(title: String) {
        // Replaces any title_text set from XML.
        findViewById<TextView>(R.id.top_bar_title).text = title
    }
}
