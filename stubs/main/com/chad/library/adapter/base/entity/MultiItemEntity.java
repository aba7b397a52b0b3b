// Stand-in for com.chad.library.adapter.base.entity.MultiItemEntity of the BRVAH 2.x list-adapter
// library (not served by any registry): an item that names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
