// Stands in for com.scwang.smartrefresh.layout.header.ClassicsHeader of SmartRefreshLayout 1.x (not served by any
// registry). The replacement SmartRefreshLayout draws SwipeRefreshLayout's spinner, so this header only keeps its
// spinner style.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsHeader extends View implements RefreshHeader {
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return this;
    }
}
