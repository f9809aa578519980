/*
 * Adds equal spacing around RecyclerView items: left, right and below every item, and above only
 * the first item, so the gap between rows is not doubled.
 */
package com.evrolor.zhuazi.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LineaSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public LineaSpacingItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        if (parent.getChildPosition(view) == 0){
            outRect.top = space;
        }
    }
}
