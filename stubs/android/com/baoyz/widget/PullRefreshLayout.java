// Stand-in for PullRefreshLayout: the support SwipeRefreshLayout under its names.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // SwipeRefreshLayout draws one style only.
    public void setRefreshStyle(int style) {
    }

    public void setColor(int color) {
        setColorSchemeColors(color);
    }
}
