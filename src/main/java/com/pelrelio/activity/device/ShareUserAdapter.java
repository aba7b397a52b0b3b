/*
 * Shows each shared user's account name, formatted with StringUtil.formatAccount, reading straight
 * from the list passed to the constructor. Changes the owner makes to that list appear after
 * notifyDataSetChanged. Rows are recycled through UserItemHolder, which sets itself as the row's
 * tag when it is built.
 */
package com.pelrelio.activity.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.utils.StringUtil;

import java.util.List;

public class ShareUserAdapter extends BaseAdapter {
    private BaseActivity activity;
    /**
     * The caller's list itself, kept as given; the adapter never changes it.
     */
    private List<XmSharedUserInfo> users;
    private UserItemHolder holder;

    public ShareUserAdapter(List<XmSharedUserInfo> users, BaseActivity activity) {
        this.users = users;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_share_user_info_list, null);
            // The holder's constructor calls setTag on the row, which is what lets the recycled
            // branch below read it back.
            holder = new UserItemHolder(convertView);
        } else {
            holder = (UserItemHolder) convertView.getTag();
        }
        XmSharedUserInfo user = users.get(index);
        // The holder keeps a reference to the user currently bound to this row.
        holder.user = user;
        if (user != null) {
            // Text is set only for non-null users.
            holder.accountText.setText(StringUtil.formatAccount(user.getUsername()));
        }
        return convertView;
    }

    class UserItemHolder {
        private TextView accountText;
        private ImageView deleteCheck;
        private Object user;

        public UserItemHolder(View convertView) {
            accountText = (TextView) convertView.findViewById(R.id.tv_user_account);
            deleteCheck = (ImageView) convertView.findViewById(R.id.delete_check);
            convertView.setTag(this);

        }

    }
}
