package com.valvilio.camera1900retrocameravintagecamerafilter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tab bar of the editor. Its children are the tabs, filters, color filters, date stamp, 3D and
 * grain, indexed in that order; a tap selects the tab and hands the tab view on to the listener.
 */
public class JOS_BARLW_TabFilterCategoriesView extends LinearLayout {

    public static final int FILTER = 0;
    public static final int COLOR_FILTER = 1;
    public static final int EFFECT_3D = 3;

    private int selectionIndex = FILTER;

    public JOS_BARLW_TabFilterCategoriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    public void setListener(final View.OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            View tab = getChildAt(i);
            tab.setSelected(i == selectionIndex);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getChildAt(selectionIndex).setSelected(false);
                    selectionIndex = index;
                    v.setSelected(true);
                    listener.onClick(v);
                }
            });
        }
    }
}
