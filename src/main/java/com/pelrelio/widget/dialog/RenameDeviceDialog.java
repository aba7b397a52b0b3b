/*
 * Dialog for renaming a device. It shows an input prefilled with the current name, limited to 24
 * characters and passed through NameInputFilter, above a list of four suggested room names;
 * tapping a suggestion copies it into the input. The cancel and OK buttons run their callbacks and
 * then dismiss. The caller reads the result with getDeviceName. The views holder is built in
 * initViews during the BaseDialog constructor, so it is ready when this constructor body runs.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.widget.common.recycleview.ListDivider;
import com.nordaren.utils.InputFilters.NameInputFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备重命名的Dialog
 */

public class RenameDeviceDialog extends BaseDialog {
    String defaultName;
    RoomAdapter roomAdapter;
    CancelCallback cancelCallback;
    ConfirmCallback confirmCallback;

    public RenameDeviceDialog(Context context, String name) {
        super(context, R.style.PwDialog, R.layout.device_rename);
        this.defaultName = name;
        // 设定dialog的width为屏幕的0.8
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = context.getApplicationContext().getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        params.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的80%
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        setCanceledOnTouchOutside(false);
        // views is already set by initViews, and the filters are in place, so the initial name
        // also passes through the length and name filters.
        views.nameInput.setText(name);
    }


    public void setCallbacks(CancelCallback cancelCallback, ConfirmCallback confirmCallback) {
        this.cancelCallback = cancelCallback;
        this.confirmCallback = confirmCallback;
    }


    @Override
    public void initViews() {
        // Views are looked up from the window's decor view into a DialogViews holder.
        views = new DialogViews(getWindow().getDecorView());
        // 输入框设置
        InputFilter[] filter = new InputFilter[2];
        // The filters run in array order: the 24-character limit first, then NameInputFilter on
        // the result.
        filter[0] = new InputFilter.LengthFilter(24);
        filter[1] = new NameInputFilter();
        views.nameInput.setFilters(filter);
        // 推荐列表
        Resources resources = getContext().getResources();
        // Fixed suggestions, shown in this order, read from string resources.
        List<String> namesList = new ArrayList();
        namesList.add(resources.getString(R.string.babyroom));
        namesList.add(resources.getString(R.string.kitchen));
        namesList.add(resources.getString(R.string.living_room));
        namesList.add(resources.getString(R.string.dining_room));

        views.roomList.setLayoutManager(new LinearLayoutManager(getContext()));
        roomAdapter = new RoomAdapter(getContext(), namesList);
        views.roomList.setAdapter(roomAdapter);
        views.roomList.setItemAnimator(new DefaultItemAnimator());
        views.roomList.addItemDecoration(new ListDivider(getContext(), LinearLayoutManager.VERTICAL));
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it can still read getDeviceName.
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
                dismiss();
            }
        });
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
                dismiss();
            }
        });
    }

    public String getDeviceName() {
        String devName = "";
        try {

            // Returns an empty string if reading the field throws.
            devName = views.nameInput.getText().toString();

        } catch (Exception e) {

        }
        return devName;
    }

    /**
     * An inner class, so that item clicks can reach views.nameInput of the enclosing dialog.
     */
    class RoomAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        Context context;
        List<String> rooms;

        public RoomAdapter(Context context, List<String> rooms) {
            this.context = context;
            this.rooms = rooms;
            // A null list is treated as empty.
            if (rooms == null) {
                this.rooms = new ArrayList<String>();
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }


        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_prename, parent, false);
            return new ItemViewHolder(itemView);
        }

        public void bindItem(ItemViewHolder itemHolder, int position) {
            // The name is captured for the click listener, and each bind replaces the listener on
            // a recycled holder.
            final String name = rooms.get(position);
            itemHolder.nameText.setText(name);
            itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Overwrites the current input; setText passes the suggestion through the same
                    // input filters.
                    views.nameInput.setText(name);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }
    }

    /**
     * Binds the row container and label of one item_prename row.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private TextView nameText;

        public ItemViewHolder(View x) {
            super(x);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.vAll);
            nameText = (TextView) itemView.findViewById(R.id.vText);
        }
    }

    /**
     * Holds the dialog's views, looked up once by id from the decor view.
     */
    public static class DialogViews {
        private TextView titleView;
        private EditText nameInput;
        private RecyclerView roomList;
        private Button cancelButton;
        private Button okButton;

        public DialogViews(View decorView) {
            titleView = (TextView) decorView.findViewById(R.id.tv_title);
            nameInput = (EditText) decorView.findViewById(R.id.vDeviceName);
            roomList = (RecyclerView) decorView.findViewById(R.id.vRecyclerView);
            cancelButton = (Button) decorView.findViewById(R.id.vCancel);
            okButton = (Button) decorView.findViewById(R.id.vOk);

        }
    }

    /**
     * Declared without an initializer. An initializer here would run after super() returned and
     * reset the holder that initViews assigned.
     */
    private DialogViews views;
}
