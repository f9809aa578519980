// Stand-in for the range bar library's RangeSeekBar: a bar over 0..100 with two thumbs that can be
// dragged; it reports its range to the listener when the listener or the progress is set and while
// a thumb is dragged.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {
    /**
     * The range stays fixed at 0 to 100 in this stub, unlike the library's bar, whose minimum and
     * maximum can be changed through setRange.
     */
    private final float mMin = 0, mMax = 100;
    private float mLeft = mMin, mRight = mMax;
    private DecimalFormat mFormat = new DecimalFormat("0.##");
    private OnRangeChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity = getResources().getDisplayMetrics().density;
    private boolean mDraggingLeft;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float leftValue, float rightValue) {
        mLeft = Math.max(mMin, Math.min(leftValue, mMax));
        mRight = Math.max(mLeft, Math.min(rightValue, mMax));
        invalidate();
        report(false);
    }

    public void setIndicatorTextDecimalFormat(String formatPattern) {
        mFormat = new DecimalFormat(formatPattern);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
        report(false);
    }

    private void report(boolean fromUser) {
        if (mListener != null) mListener.onRangeChanged(this, mLeft, mRight, fromUser);
    }

    private float radius() {
        return 10 * mDensity;
    }

    private float toX(float value) {
        return radius() + (value - mMin) / (mMax - mMin) * (getWidth() - 2 * radius());
    }

    private float toValue(float x) {
        float span = Math.max(1, getWidth() - 2 * radius());
        return mMin + Math.max(0, Math.min(1, (x - radius()) / span)) * (mMax - mMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.65f, left = toX(mLeft), right = toX(mRight);
        mPaint.setStrokeWidth(3 * mDensity);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, mPaint);
        mPaint.setColor(0xFF32C4DB);
        canvas.drawLine(left, y, right, y, mPaint);
        canvas.drawCircle(left, y, radius(), mPaint);
        canvas.drawCircle(right, y, radius(), mPaint);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(12 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mFormat.format(mLeft), left, y - 2 * radius(), mPaint);
        canvas.drawText(mFormat.format(mRight), right, y - 2 * radius(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDraggingLeft = Math.abs(value - mLeft) < Math.abs(value - mRight) || (mLeft == mRight && value < mLeft);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onStartTrackingTouch(this, mDraggingLeft);
                // fall through: the touched point moves the thumb
            case MotionEvent.ACTION_MOVE:
                if (mDraggingLeft) mLeft = Math.min(value, mRight);
                else mRight = Math.max(value, mLeft);
                invalidate();
                report(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onStopTrackingTouch(this, mDraggingLeft);
                return true;
            default:
                return true;
        }
    }
}
