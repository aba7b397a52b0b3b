package com.pelrelio.widget.pinnedSectionListView;

import com.pelrelio.widget.list.ItemListAdapter;
import com.pelrelio.widget.list.ListItem;

import java.util.List;

/**
 * ItemListAdapter whose group rows and item rows are two view types, so the list never recycles a
 * row into the other layout; the group rows are the ones PinnedSectionListView pins at the top.
 */
public abstract class PinnedSectionAdapter<T extends ListItem> extends ItemListAdapter<T>
        implements PinnedSectionListView.PinnedSectionListAdapter {

    public PinnedSectionAdapter(List<T> asset, int itemLayoutId, int groupLayoutId) {
        super(asset, itemLayoutId, groupLayoutId);
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every view type in 0..count-1, so the group and item codes must be 0 and
        // 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(position).getType().getCode();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only group rows are pinned.
        return viewType == ListItem.ItemType.Group.getCode();
    }
}
