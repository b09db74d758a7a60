package com.valvilio.camera1900retrocameravintagecamerafilter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the side and bottom buttons of the date stamp; taps on its children go to the listener.
 */
public class JOS_BARLW_ChangeStateView extends LinearLayout {

    public JOS_BARLW_ChangeStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(View.OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }
}
