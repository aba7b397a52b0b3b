/*
 * Binds a list of StoreLocationItem rows to StoreLocationViewHolder views, handing view creation
 * and binding to the AdapterDelegate that the activity supplies.
 */
package com.pelrelio.activity.device.setting_store_location;

import com.pw.brvah.adapter.delegate.AdapterDelegate;
import com.pw.brvah.adapter.delegate.DelegatingAdapter;

import java.util.List;

public class StoreLocationAdapter extends DelegatingAdapter<StoreLocationItem, StoreLocationViewHolder> {
    public StoreLocationAdapter(List<StoreLocationItem> itemData, AdapterDelegate<StoreLocationItem, StoreLocationViewHolder> delegate) {
        super(itemData, delegate);
    }
}
