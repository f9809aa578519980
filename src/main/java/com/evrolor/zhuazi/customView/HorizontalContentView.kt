/*
 * Builds a row from an inflated layout holding a left icon, title, content text, right icon,
 * divider line and description, and fills each child from XML attributes when the view is inflated
 * from XML. Every constructor inflates the layout first, and the attribute-reading ones then look
 * up those children, so this order must hold. Integer visibility codes from the attributes go
 * through two mappers with different defaults: icons and line start visible, and the description
 * starts gone. The public setters later change one child each; string icons go through GlideUtils,
 * while the int overload sets a drawable resource directly.
 */
package com.evrolor.zhuazi.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.zhuazi.R

/**
 * 水平分布自定义组件
 */
class HorizontalContentView : LinearLayoutCompat {

    /**
     * Code-built instances skip attribute reading, so the children keep whatever the layout file
     * gives them.
     */
    constructor(context: Context) : super(context) {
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
        // Attaches the inflated children to this view; initAttrs looks them up with findViewById,
        // so it relies on this having run first.
        LayoutInflater.from(context).inflate(R.layout.layout_horizontal_content_view, this, true)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        // Any attribute not set in XML falls back to the default given in its read below.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalContentView)
        val left_icon: Int =
            typedArray.getResourceId(R.styleable.HorizontalContentView_left_icon, R.drawable.ic_launcher)
        // Left icon, right icon and line go through setVisible, so an absent attribute (default 0)
        // leaves them visible.
        val left_visible =
            setVisible(typedArray.getInt(R.styleable.HorizontalContentView_left_visible,0))
        val left_padding =
            typedArray.getDimension(R.styleable.HorizontalContentView_left_padding, 0F)
        val title_text: String? = typedArray.getString(R.styleable.HorizontalContentView_title_text)
        val content_text: String? = typedArray.getString(R.styleable.HorizontalContentView_content_text)
        val right_icon: Int =
            typedArray.getResourceId(R.styleable.HorizontalContentView_right_icon, R.drawable.ic_next)
        val right_visible: Int =
            setVisible(typedArray.getInt(R.styleable.HorizontalContentView_right_visible,0))
        val line_visible =
            setVisible(typedArray.getInt(R.styleable.HorizontalContentView_line_visible, 0))
        val desc: String? = typedArray.getString(R.styleable.HorizontalContentView_desc)
        // The default View.GONE is 8, which setGone sends to its else branch, so the description
        // stays hidden unless the attribute is 0 or 1.
        val desc_visible: Int =
            setGone(typedArray.getInt(R.styleable.HorizontalContentView_desc_visible,View.GONE))
        findViewById<AppCompatImageView>(R.id.h_container_left_icon).setImageResource(left_icon)
        findViewById<AppCompatImageView>(R.id.h_container_left_icon).visibility = left_visible
        // The float dimension is truncated to whole pixels, e.g. 15.7 becomes 15, and top, right
        // and bottom padding are forced to 0 whatever the layout set.
        findViewById<LinearLayoutCompat>(R.id.h_container).setPadding(left_padding.toInt(), 0, 0, 0)
        findViewById<AppCompatTextView>(R.id.h_container_title).text = title_text
        findViewById<AppCompatTextView>(R.id.h_container_content).text = content_text
        findViewById<AppCompatImageView>(R.id.h_container_right_icon).setImageResource(right_icon)
        findViewById<AppCompatImageView>(R.id.h_container_right_icon).visibility = right_visible
        findViewById<View>(R.id.h_line).visibility = line_visible
        findViewById<AppCompatTextView>(R.id.h_container_desc).text = desc
        findViewById<AppCompatTextView>(R.id.h_container_desc).visibility = desc_visible
        // Every value was read above, since a TypedArray must not be read after it is recycled.
        typedArray.recycle()
    }

    /**
     * 设置右侧图标
     */
    fun setRightIcon(icon: Int) {
        findViewById<AppCompatImageView>(R.id.h_container_right_icon).setImageResource(icon)
    }

    fun setRightIcon(icon: String) {
        // Passes the string and the right icon view to GlideUtils.toGlideImage, unlike the int
        // overload, which sets a resource id.
        GlideUtils.toGlideImage(context,icon,findViewById(R.id.h_container_right_icon))
    }

    /**
     * 设置右侧内容
     */
    fun setRightContent(content: String) {
        findViewById<AppCompatTextView>(R.id.h_container_content).text = content
    }

    fun setLeftIcon(icon: String) {
        // Same path as the string setRightIcon, with the left icon view as the target.
        GlideUtils.toGlideImage(context,icon,findViewById(R.id.h_container_left_icon))
    }

    /**
     * 设置描述
     */
    fun setDesc(des: String) {
        findViewById<AppCompatTextView>(R.id.h_container_desc).text = des
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        findViewById<AppCompatTextView>(R.id.h_container_title).text = title
    }

    /**
     * Code 0 gives visible, 1 invisible, and any other value gone, so unknown codes hide the view
     * here.
     */
    private fun setGone(code: Int): Int {
        return when (code) {
            0 -> View.VISIBLE
            1 -> View.INVISIBLE
            else -> View.GONE
        }
    }

    /**
     * Code 1 gives invisible and 2 gone; 0 and any other value give visible, the reverse default
     * of setGone.
     */
    private fun setVisible(code: Int): Int {
        return when (code) {
            1 -> View.INVISIBLE
            2 -> View.GONE
            else -> View.VISIBLE
        }
    }
}
