// Stand-in for BaseRecyclerViewAdapterHelper (BRVAH, com.chad.library) 2.9.x: MultiItemEntity.
package com.chad.library.adapter.base.entity;

/**
 * An item of a BaseMultiItemQuickAdapter; its type picks the layout it is shown with.
 */
public interface MultiItemEntity {
    int getItemType();
}
