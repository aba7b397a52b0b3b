package com.pelrelio.activity.basestation;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the base-station settings list: its view type, icon, title and the key that names the
 * setting.
 */
public class BaseStationItem implements MultiItemEntity {
    private final int itemType;
    private final int iconRes;
    private final String title;
    private final String key;

    public BaseStationItem(int itemType, int iconRes, String title, String key) {
        this.itemType = itemType;
        this.iconRes = iconRes;
        this.title = title;
        this.key = key;
    }

    /**
     * The adapter chooses the row layout by this value, so it must be a type the adapter has a
     * layout for.
     */
    @Override
    public int getItemType() {
        return itemType;
    }
}
