/*
 * Mutable list row model with an id, title, enabled, visible and selected state, reporting
 * ItemType.Item. Selection is not set by the constructor, so it starts false until setSelected or
 * the public field changes it.
 */
package com.pelrelio.activity.main;

import com.pelrelio.widget.list.ListItem;

public class SelectableItem extends ListItem {
    public String title;
    public boolean enabled;
    public boolean visible;
    public int id;
    public boolean selected;

    SelectableItem(int id, String title, boolean enabled, boolean visible) {
        this.id = id;
        this.title = title;
        this.enabled = enabled;
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public ItemType getType() {
        return ItemType.Item;
    }
}
