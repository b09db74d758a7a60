/*
 * RelativeLayout that lays itself out as a square whose side is set by the width constraint.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class JOS_BARLW_SquareRelativeLayout extends RelativeLayout {
    public JOS_BARLW_SquareRelativeLayout(Context context) {
        super(context);
    }

    public JOS_BARLW_SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JOS_BARLW_SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public JOS_BARLW_SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec for both dimensions, so the height is measured under the same mode
        // and size as the width. Example: an exact width of 600 px yields a 600 x 600 layout
        // whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
