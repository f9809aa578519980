package com.evrolor.zhuazi.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text item of a picker: while selected its text takes the selected colour and a line in the
 * select-line colour is drawn under it.
 */
class SpinnerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var selectedTextColor = 0
    private var normalTextColor = 0
    private val linePaint = Paint()

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
    }

    fun setSelectLineColor(color: Int) {
        linePaint.color = color
    }

    override fun setSelected(selected: Boolean) {
        if (selected && !isSelected) normalTextColor = currentTextColor
        if (!selected && isSelected) setTextColor(normalTextColor)
        super.setSelected(selected)
        if (selected) setTextColor(selectedTextColor)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isSelected) canvas.drawRect(0f, height - 2f, width.toFloat(), height.toFloat(), linePaint)
    }
}
