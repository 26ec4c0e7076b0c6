// Stands in for com.chad.library.adapter.base.entity.IExpandable of BaseRecyclerViewAdapterHelper 2.x
// (not served by any registry): a row whose sub items BaseQuickAdapter.expand/collapse insert and remove.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
