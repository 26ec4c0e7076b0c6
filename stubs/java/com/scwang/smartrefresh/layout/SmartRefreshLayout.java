// Stands in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout 1.x (not served by any
// registry): a pull-to-refresh layout for XML. Its content child is handed to an androidx SwipeRefreshLayout,
// whose pull gesture and spinner do the work; a pull or autoRefresh() calls the OnRefreshListener.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private final SwipeRefreshLayout mSwipe;
    private OnRefreshListener mRefreshListener;
    private RefreshState mState = RefreshState.None;
    /** From the default creator; SwipeRefreshLayout's spinner is what shows. */
    private RefreshHeader mRefreshHeader;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipe = new SwipeRefreshLayout(context);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mState = RefreshState.Refreshing;
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        super.addView(mSwipe, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (sHeaderCreator != null) {
            mRefreshHeader = sHeaderCreator.createRefreshHeader(context, this);
        }
    }

    /** The first child (the content) goes into the SwipeRefreshLayout; SwipeRefreshLayout holds one content view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // SwipeRefreshLayout's own spinner view is its first child
        if (mSwipe != null && child != mSwipe && mSwipe.getChildCount() < 2) {
            mSwipe.addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Turns the pull gesture on or off; autoRefresh() still works. */
    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mSwipe.setEnabled(enabled);
        return this;
    }

    /** Shows the spinner and calls the OnRefreshListener, unless a refresh is already running. */
    @Override
    public boolean autoRefresh() {
        if (!autoRefreshAnimationOnly()) {
            return false;
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        return true;
    }

    /** Shows the spinner without calling the listener, unless a refresh is already running. */
    @Override
    public boolean autoRefreshAnimationOnly() {
        if (mState != RefreshState.None) {
            return false;
        }
        mState = RefreshState.Refreshing;
        mSwipe.setRefreshing(true);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /** Ends the refresh; a failed one leaves the content as it was, like a successful one. */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        mState = RefreshState.None;
        mSwipe.setRefreshing(false);
        return this;
    }

    @Override
    public RefreshState getState() {
        return mState;
    }
}
