/*
 * Lets the user pick a camera type before opening the voice access screen. The list is built in
 * code with a single entry and shown through DeviceTypeAdapter, whose clicks arrive in
 * typeListener. A type click opens the voice access screen with that ipcType wrapped in
 * IpcTypeParams. The screen reuses the add-device type layout and changes only the title.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity.DeviceTypeAdapter;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity.DeviceTypeAdapter.DeviceTypeItem;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.IpcTypeParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.common.recycleview.ListDivider;
import com.pelrelio.widget.quick_recycle_adapter.QuickRecycleBinder;

import java.util.ArrayList;
import java.util.List;

public class VoiceAccessIPCTypeSelectActivity extends BaseActivity {

    IpcTypeSelectViews views;
    AddDevice_ChoiceTypeActivity.DeviceTypeAdapter.OnTypeActionListener typeListener = new AddDevice_ChoiceTypeActivity.DeviceTypeAdapter.OnTypeActionListener() {
        @Override
        public void onTypeClick(int ipcType) {
            Navigator.openVoiceAccessType(VoiceAccessIPCTypeSelectActivity.this, new IpcTypeParams(ipcType),
                    new ActivityResultListener() {
                        @Override
                        public void onResult(int requestCode, int resultCode,
                                             Intent data) {
                        }
                    });
        }

        // Manual clicks are ignored here.
        @Override
        public void onManualClick() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device__choice_type);
        // onLoadCancel creates the views holder, so it has to run before bindBackClick, which
        // reads views.backButton.
        onLoadCancel();
        bindBackClick();
    }

    private void bindBackClick() {

        // The click goes through SafeClickListener, and onSafeClick calls onBackPressed just like
        // the system back key.
        views.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
    }

    private void onLoadCancel() {
        views = new IpcTypeSelectViews(getWindow().getDecorView());
        views.title.setText(R.string.voice_access);
        List<MultiItemEntity> typeList = buildTypeList();
        DeviceTypeAdapter adapter = new DeviceTypeAdapter(typeList, typeListener);
        // QuickRecycleBinder.setup receives the list and the adapter, and a ListDivider decoration
        // is then added to the same list.
        QuickRecycleBinder.setup(self, views.list, adapter);
        views.list.addItemDecoration(new ListDivider(self, 1));
    }

    private List<MultiItemEntity> buildTypeList() {

        List<MultiItemEntity> result = new ArrayList<>();
        // The only entry: type 0, with the smart camera icon and label.
        result.add(new DeviceTypeItem(0, R.drawable.pw_smart_camera, R.string.smart_camera));
        return result;
    }

    private static class IpcTypeSelectViews {
        private RelativeLayout titleBar;
        private ImageButton backButton;
        private AutoFitTextView title;
        private RecyclerView list;

        public IpcTypeSelectViews(View root) {
            this.titleBar = (RelativeLayout) root.findViewById(R.id.vTitle);
            this.backButton = (ImageButton) root.findViewById(R.id.vLeft);
            this.title = (AutoFitTextView) root.findViewById(R.id.vMiddle);
            this.list = (RecyclerView) root.findViewById(R.id.vList);
        }
    }
}
