// Stand-in for PullRefreshLayout: the support SwipeRefreshLayout under its names; as the library
// does, its listener hears a pull as soon as the finger lets go past the spinner's distance.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PullRefreshLayout extends SwipeRefreshLayout {
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    private SwipeRefreshLayout.OnRefreshListener listener;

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

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean was = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        if (!was && isRefreshing() && listener != null) listener.onRefresh();
        return handled;
    }
}
