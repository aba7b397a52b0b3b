/*
 * Binds a list of CountryInfo entries to rows that show each entry's name and local name in an
 * AdapterView. setAccounts swaps the list and refreshes the attached view. getView reuses recycled
 * rows through a ViewHolder kept in each row's tag, and it hides the divider on the final row.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.CountryInfo;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CountryInfo> accounts;

    public AccountListAdapter(Context context, List<CountryInfo> accounts) {
        this.accounts = accounts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference. notifyDataSetChanged then makes the attached view query
     * getCount and getView again.
     */
    public void setAccounts(List<CountryInfo> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the entry
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available. The layout is then inflated and
        // its child views are looked up once into a ViewHolder; otherwise the holder is read back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_simple_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CountryInfo account = accounts.get(position);
        holder.nameView.setText(account.getName());
        holder.localNameView.setText(account.getLocalName());
        // the last item has no divider line
        if (position == accounts.size() - 1)
            holder.lineView.setVisibility(View.GONE);
        else
            holder.lineView.setVisibility(View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        private LinearLayout root;
        private TextView nameView;
        private TextView localNameView;
        private TextView lineView;

        public ViewHolder(View convertView) {
            root = (LinearLayout) convertView.findViewById(R.id.vAll);
            nameView = (TextView) convertView.findViewById(R.id.vName);
            localNameView = (TextView) convertView.findViewById(R.id.vLocalName);
            lineView = (TextView) convertView.findViewById(R.id.vLine);
        }
    }
}
