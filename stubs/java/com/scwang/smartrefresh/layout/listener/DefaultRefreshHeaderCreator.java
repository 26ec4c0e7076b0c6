// Stands in for com.scwang.smartrefresh.layout.listener.DefaultRefreshHeaderCreator of SmartRefreshLayout 1.x (not
// served by any registry): makes the header of every SmartRefreshLayout that names none.
package com.scwang.smartrefresh.layout.listener;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
