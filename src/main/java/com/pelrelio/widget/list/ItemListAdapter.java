/*
 * Adapter that picks one of two layouts per row by the item's type, Group or Item, and passes the
 * row's ViewFinder to the abstract bindGroup or bindItem. Holders cache child-view lookups by id
 * and are kept in a SparseArray keyed by the row view's hashCode, so a recycled convertView is
 * mapped back to its holder.
 */
package com.pelrelio.widget.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<T extends ListItem> extends BaseAdapter {
    protected List<T> items;
    /**
     * Set to the application context on the first getView call, so getContext returns null before
     * any row is built.
     */
    private Context context = null;
    protected int groupLayoutId;
    protected int itemLayoutId;
    private SparseArray<ItemViewHolder> holders = new SparseArray<>();

    /**
     * create a new ItemListAdapter
     * <p>
     * <p>
     *  @param asset             data
     * @param itemLayoutId      res item layout id
     * @param groupLayoutId     res group layout id
     */
    public ItemListAdapter(List<T> asset, int itemLayoutId, int groupLayoutId) {
        this.items = asset;
        this.itemLayoutId = itemLayoutId;
        this.groupLayoutId = groupLayoutId;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items change.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    public T itemAt(int position) {
        return items.get(position);
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (context == null) {
            context = viewGroup.getContext().getApplicationContext();
        }

        // Type is read per position on each call; Group picks groupLayoutId, anything else
        // itemLayoutId.
        boolean isGroup = items.get(position).getType() == ListItem.ItemType.Group;
        ItemViewHolder holder;

        if (isGroup) {
            holder = ItemViewHolder.obtain(groupLayoutId, view, viewGroup, holders);
            bindGroup(holder, items.get(position));
        } else {
            holder = ItemViewHolder.obtain(itemLayoutId, view, viewGroup, holders);
            bindItem(holder, items.get(position));
        }

        return holder.itemView;
    }

    public abstract void bindItem(ViewFinder vf, T item);
    public abstract void bindGroup(ViewFinder vf, T item);

    private static class ItemViewHolder implements ViewFinder {
        private View itemView;
        private SparseArray<View> cachedViews;

        public ItemViewHolder(int layoutId, ViewGroup parent, SparseArray<ItemViewHolder> holders) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            cachedViews = new SparseArray<>();

            // Registers this holder under its view's hashCode, the key obtain uses for recycled
            // views.
            holders.append(itemView.hashCode(), this);
        }

        public static ItemViewHolder obtain(int layoutId, View convertView, ViewGroup parent, SparseArray<ItemViewHolder> holders) {
            if (convertView == null) {
                return new ItemViewHolder(layoutId, parent, holders);
            }
            // Returns null for a convertView whose hashCode was never registered here.
            return holders.get(convertView.hashCode());
        }

        @Override
        public View findView(int resId) {
            // A missing id is cached as null, which get cannot tell from absent, so it is looked
            // up again each time.
            View view = cachedViews.get(resId);
            if (view == null) {
                view = itemView.findViewById(resId);
                cachedViews.append(resId, view);
            }
            return view;
        }
    }

    public interface ViewFinder {
        View findView(int id);
    }
}
