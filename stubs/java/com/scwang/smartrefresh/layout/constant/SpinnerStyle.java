// Stands in for com.scwang.smartrefresh.layout.constant.SpinnerStyle of SmartRefreshLayout 1.x (not served by any
// registry): how a header moves while pulled; Translate slides it in with the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
