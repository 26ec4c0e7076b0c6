// Stands in for com.scwang.smartrefresh.layout.api.RefreshHeader of SmartRefreshLayout 1.x (not served by any
// registry): what a DefaultRefreshHeaderCreator makes.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
