/*
 * List row model for a group header. It holds a public name and tag, and reports ItemType.Group so
 * the list can tell it apart from item rows.
 */
package com.pelrelio.activity.main;

import com.pelrelio.widget.list.ListItem;

public class GroupItem extends ListItem {
    public String name;
    public String tag;

    GroupItem(String name, String tag) {
        this.name = name;
        this.tag = tag;
    }

    @Override
    public ItemType getType() {
        return ItemType.Group;
    }

    public String getName() {
        return name;
    }
}
