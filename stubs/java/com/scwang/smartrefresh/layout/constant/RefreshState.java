// Stands in for com.scwang.smartrefresh.layout.constant.RefreshState of SmartRefreshLayout 1.x (not served by any
// registry): None while idle, Refreshing from a pull or autoRefresh until finishRefresh.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, Refreshing
}
