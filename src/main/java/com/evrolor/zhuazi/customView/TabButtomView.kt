/*
 * Builds a tab button from an inflated layout with a title, a status view and a top text, set from
 * XML attributes when it is inflated from XML. Constructors inflate before reading attributes so
 * the lookups find the children, and code-built instances keep the layout's own contents. The
 * setters later change the title color, the status visibility and the top text, and setStatus
 * takes a View visibility constant as is, not the attribute's code.
 */
package com.evrolor.zhuazi.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.evrolor.zhuazi.R

class TabButtomView : LinearLayoutCompat {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflation must come before initAttrs, whose findViewById calls search the inflated
        // children.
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
        LayoutInflater.from(context).inflate(R.layout.layout_tab_button, this, true)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabBtnView)
        val text = typedArray.getString(R.styleable.TabBtnView_text)
        // Read as a float with a default of 14; the TextView textSize setter treats it as sp.
        val textSize = typedArray.getFloat(R.styleable.TabBtnView_textSize, 14F)
        val topText = typedArray.getString(R.styleable.TabBtnView_top_content)
        // The default View.GONE (8) falls to setGone's else branch, so the top text is hidden
        // unless the attribute is 0.
        val topVisible = setGone(typedArray.getInt(R.styleable.TabBtnView_top_visible, View.GONE))
        val textColor =
            typedArray.getColor(R.styleable.TabBtnView_text_color, resources.getColor(R.color.colorMain))
        // The default View.INVISIBLE (4) is not 1, so setVisible returns VISIBLE; only an
        // attribute value of 1 hides the status view.
        val status = setVisible(typedArray.getInt(R.styleable.TabBtnView_status, View.INVISIBLE))
        findViewById<AppCompatTextView>(R.id.tab_button_title).textSize = textSize
        findViewById<AppCompatTextView>(R.id.tab_button_title).text = text
        findViewById<AppCompatTextView>(R.id.tab_button_title).setTextColor(textColor)
        findViewById<View>(R.id.tab_button_status).visibility = status
        findViewById<TextView>(R.id.tab_top_content).text = topText
        findViewById<TextView>(R.id.tab_top_content).visibility = topVisible
        // Releases the TypedArray once all values above are read.
        typedArray.recycle()
    }

    /**
     * 设置文字颜色
     */
    fun setTitleColor(color: Int) {
        findViewById<AppCompatTextView>(R.id.tab_button_title).setTextColor(color)
    }

    /**
     * 设置Tab状态
     */
    fun setStatus(visibility: Int) {
        findViewById<View>(R.id.tab_button_status).visibility = visibility
    }

    /**
     * 设置顶部内容
     */
    fun setTopContent(content: Any) {
        // Any value is shown through toString, e.g. 3 becomes "3".
        findViewById<TextView>(R.id.tab_top_content).text = content.toString()
    }

    /**
     * Only 0 shows the view; every other code gives GONE.
     */
    private fun setGone(code: Int): Int {
        return when (code) {
            0 -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Only 1 gives INVISIBLE, so XML can never make the status view GONE.
     */
    private fun setVisible(code: Int): Int {
        return when (code) {
            1 -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }
}
