// Stands in for com.scwang.smartrefresh.layout.listener.OnRefreshListener of SmartRefreshLayout 1.x (not served by
// any registry): called when a refresh starts, by a pull or by autoRefresh().
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
