// Stand-in for the wheel picker's WheelView: shows its adapter's items around the current one (the
// current one in the middle, marked), scrolls by vertical drags, and reports the item it stops on.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Unlike the library's wheel, there is no fling, inertia or curved 3D drawing, and no smooth
 * settling. The wheel jumps a whole item at a time as the finger moves and stays wherever it was
 * lifted.
 */
public class WheelView extends View {
    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity = getResources().getDisplayMetrics().density;
    private int mCurrentItem, mVisibleCount = 3;
    private float mTextSize = 16, mLineSpacing = 1.6f, mDownY;
    private int mDownItem;
    private boolean mCyclic;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = clamp(mCurrentItem);
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    /** Moves to index (kept within the items) without reporting it. */
    public void setCurrentItem(int currentItem) {
        mCurrentItem = clamp(currentItem);
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        mTextSize = size;
        requestLayout();
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        mVisibleCount = Math.max(1, count | 1);
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        mLineSpacing = Math.max(1f, multiplier);
        requestLayout();
        invalidate();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int clamp(int index) {
        int n = count();
        if (n == 0) return 0;
        return mCyclic ? ((index % n) + n) % n : Math.max(0, Math.min(index, n - 1));
    }

    private float itemHeight() {
        return mTextSize * getResources().getDisplayMetrics().scaledDensity * mLineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * mVisibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        float itemHeight = itemHeight(), centerY = getHeight() / 2f, x = getWidth() / 2f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mTextSize * getResources().getDisplayMetrics().scaledDensity);
        for (int offset = -mVisibleCount / 2; offset <= mVisibleCount / 2; offset++) {
            int index = mCurrentItem + offset;
            if (!mCyclic && (index < 0 || index >= n)) continue;
            Object item = mAdapter.getItem(clamp(index));
            mPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            float y = centerY + offset * itemHeight - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(item), x, y, mPaint);
        }
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStrokeWidth(mDensity);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownItem = mCurrentItem;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setCurrentItem(mDownItem + Math.round((mDownY - event.getY()) / itemHeight()));
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(mDownY - event.getY()) < itemHeight() / 2) {
                    // a tap above or below the middle picks that item
                    setCurrentItem(mCurrentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight()));
                }
                // The stub reports the selection as soon as the finger lifts, while the library
                // reports it from a posted task once its scroll has settled.
                if (mListener != null) mListener.onItemSelected(mCurrentItem);
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return false;
        }
    }
}
