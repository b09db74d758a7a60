package com.valvilio.camera1900retrocameravintagecamerafilter.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Gives every item an equal share of the list's width (height when vertical), so all items fill
 * the list.
 */
public class JOS_BARLW_SpanningLinearLayoutManager extends LinearLayoutManager {

    public JOS_BARLW_SpanningLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return span(super.generateLayoutParams(lp));
    }

    /**
     * An item whose size is not its share yet gets new params from generateLayoutParams when
     * it is bound.
     */
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && (getOrientation() == HORIZONTAL ? lp.width : lp.height) == share();
    }

    private RecyclerView.LayoutParams span(RecyclerView.LayoutParams lp) {
        if (getOrientation() == HORIZONTAL) {
            lp.width = share();
        } else {
            lp.height = share();
        }
        return lp;
    }

    private int share() {
        int space = getOrientation() == HORIZONTAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.round(space / (float) Math.max(1, getItemCount()));
    }
}
