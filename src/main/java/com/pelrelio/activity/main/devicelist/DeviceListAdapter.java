/*
 * Turns a list of device entries into rows of five kinds: base stations, smart-home devices,
 * cameras, an entry for manual binding, and a fallback row from the base adapter.
 * onCreateDefViewHolder picks a layout and holder by the numeric view type, and convert sends each
 * holder to the bind method for that type. Each bind method reads the DeviceItem inside a
 * DeviceListItem and asks the XmSystemImpl singleton about the account, server, features and
 * permissions. It then sets texts, icons and visibility and attaches click handlers that call back
 * into DeviceListListener. Every row shares the readOnly flag, the listener and one grayscale
 * decoder. Base-station rows expand and collapse through the base adapter, using getItemPosition.
 */
package com.pelrelio.activity.main.devicelist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.image.BitmapDecoder;
import com.pelrelio.myutil.image.ImageLoader;
import com.pelrelio.widget.click.ClickListenerWrapper;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.img.RoundImgView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.BitmapUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for the device list. Each view type maps to one holder class in onCreateDefViewHolder() and one bind method
 * in convert(), and both must stay in step.
 */
public class DeviceListAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<com.chad.library.adapter.base.entity.MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * Used to read resources and strings, to start image loads and to create the thumbnail views
     * added to each row.
     */
    Context context;
    /**
     * May be null for most handlers, which check it first. The base-station item click, its add
     * and delete buttons, and the manual-bind link call it directly, so a listener is needed
     * whenever those rows are shown.
     */
    DeviceListListener listener;
    /**
     * When true, bindLedHolder hides the option, alarm, cloud and update buttons, and hides the
     * delete button while online. In both camera and base-station rows, the offline setting button
     * opens settings instead of reset.
     */
    boolean readOnly = false;

    /**
     * The list goes straight to the base adapter, which owns it from then on; getData(), mData and
     * the expand/collapse calls all work on that list.
     */
    public DeviceListAdapter(Context context, boolean readOnly, List<MultiItemEntity> data, DeviceListListener listener) {
        super(data);
        this.context = context;
        this.readOnly = readOnly;
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type not matched below, which makes the method fall back to the
        // base adapter's default holder.
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            // base station
            case 100: {
                // Inflated with attachToRoot false, so layout params come from the parent while
                // the RecyclerView attaches the view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_device_base_station, parent, false);
                viewHolder = new DeviceViewHolder(view);
                break;
            }
            // iot devices
            case 10:
            case 11:
            case 12: {
                // All three types share one layout and SharedDeviceViewHolder, and convert binds
                // them all through bindIotHolder.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_device_iot, parent, false);
                viewHolder = new SharedDeviceViewHolder(view);
                break;
            }
            // cameras
            case 0:
            case 101: {
                // Types 0 and 101 share this layout. Base-station rows (type 100) also use
                // DeviceViewHolder but with a different layout.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_device_with_led, parent, false);
                viewHolder = new DeviceViewHolder(view);
                break;
            }
            // ap entry
            case -1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_device_ap_content, parent, false);
                viewHolder = new EmptyViewHolder(view);
                break;
            }
        }
        // A type outside 100, 10–12, 0, 101 and -1 gets the default holder here, and convert then
        // binds nothing to it.
        if (viewHolder == null)
            return super.onCreateDefViewHolder(parent, viewType);
        return viewHolder;
    }


    @Override
    protected void convert(final BaseViewHolder holder, final MultiItemEntity item) {
        //绑定数据
        switch (holder.getItemViewType()) {
            // Each case casts the item to DeviceListItem, so an entry of these view types that is
            // any other MultiItemEntity throws ClassCastException here.
            case 10:
            case 11:
            case 12: {
                bindIotHolder((SharedDeviceViewHolder) holder, (DeviceListItem) item);
                break;
            }
            case 0:
            case 101: {
                bindLedHolder((DeviceViewHolder) holder, (DeviceListItem) item);
                break;
            }
            case 100: {
                bindBaseStationHolder((DeviceViewHolder) (holder), (DeviceListItem) item);
                break;
            }
            case -1: {
                bindApHolder((EmptyViewHolder) holder, (DeviceListItem) item);
                break;
            }
        }

    }

    /**
     * Returns the first DeviceListItem whose inner device has the given camera id, or null when
     * the list is null or empty or nothing matches. Entries without a device, or with a device
     * that has no inner device, are skipped.
     */
    public DeviceListItem findItemByCameraId(int cameraId) {
        List<MultiItemEntity> dataList = getData();
        DeviceListItem item = null;
        if (dataList != null && !dataList.isEmpty()) {
            // a copy: the list's cloud-state scan calls this off the main thread, which may change the list meanwhile
            for (MultiItemEntity e : dataList.toArray(new MultiItemEntity[0])) {
                // A failure while reading one entry is printed and that entry is skipped, so the
                // scan goes on with the rest of the snapshot.
                try {
                    if (e instanceof DeviceListItem) {
                        item = (DeviceListItem) e;
                        if (item.device != null && item.device.getDevice() != null) {
                            // The first match wins. A later entry with the same camera id is never
                            // returned.
                            if (item.device.getDevice().getmCameraId() == cameraId)
                                return item;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Binds a smart-home row: name and sharer, online state, server tip, device icon, then three
     * click handlers. Every step sets its views on every call, so a recycled holder shows nothing
     * from its earlier device.
     */
    private void bindIotHolder(final SharedDeviceViewHolder holder, final DeviceListItem item) {
        Resources res = context.getResources();
        final DeviceItem data = ((DeviceListItem) item).device;
        // Read once and captured as final, so the delete handler reports the id the row had when
        // it was bound.
        final int cameraId = data.getDevice().getmCameraId(); //camera id

        // Owner type 1 marks a device shared to this account. Its stored name is split at the
        // first '@': "Lamp@ab" gives index 4, so "Lamp" is shown and the sharer line reads
        // share_from plus formatAccount("ab").
        if (data.getDevice().getmOwnerType() == 1) {
            String name = data.getDevice().getmName();
            int index = 0;
            for (int i = 0; i < name.length(); i++) {
                if (name.charAt(i) == '@') {
                    index = i;
                    break;
                }
            }

            // index stays 0 both when there is no '@' and when '@' is the first character. In both
            // cases the whole name is shown and the sharer line is hidden.
            if (index != 0) {
                holder.nameText.setText(name.substring(0, index));
                holder.shareFromText.setVisibility(View.VISIBLE);
                holder.shareFromText.setText(context.getString(R.string.share_from) + StringUtil.formatAccount(name.substring(index + 1, name.length())));
            } else {
                holder.nameText.setText(name);
                holder.shareFromText.setVisibility(View.GONE);
            }
        } else {
            holder.nameText.setText(data.getDevice().getmName());
            holder.shareFromText.setVisibility(View.GONE);
        }

        // isChecked() is used as the online flag for this row.
        if (data.isChecked()) {
            holder.statusText.setText(R.string.online);
            holder.statusText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.statusIcon.setImageResource(R.drawable.dev_online);
        } else {
            holder.statusText.setText(R.string.offline);
            holder.statusText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.statusIcon.setImageResource(R.drawable.dev_offline);
        }


        // Must run after the online block. For a device not on the common server it overrides the
        // status to offline and shows the server tip, whatever isChecked() said.
        if (XmSystemImpl.getInstance().xmCheckDevIsCommonServer(data.getDevice().getmCameraId())) {
            holder.serverTip.setVisibility(View.GONE);
        } else {
            holder.serverTip.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.offline);
            holder.statusText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.statusIcon.setImageResource(R.drawable.dev_offline);
        }

        // Starts with the lamp icon so a recycled holder never keeps another device's picture.
        // Type 3 keeps the lamp, type 1 switches to the socket, and any other type stays on the
        // lamp.
        holder.iconImage.setImageResource(R.drawable.pw_smart_lamp);
        if (data.getDevice().getmIotType() == 3) {
            holder.iconImage.setImageResource(R.drawable.pw_smart_lamp);
        } else if (data.getDevice().getmIotType() == 1) {
            holder.iconImage.setImageResource(R.drawable.pw_smart_socket);
        }

        // The delete button passes only the captured camera id. The whole row (contentView) passes
        // the DeviceItem to onClickToPlay.
        holder.deviceButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (listener != null)
                            listener.onDeleteDevice(cameraId);

                    }

                }
        ));

        holder.contentView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (listener != null)
                            listener.onClickToPlay(data);
                    }

                }
        ));

        // The tip view itself is handed to the listener, for example so a popup can be anchored to
        // it.
        holder.serverTip.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onServerTipClick(holder.serverTip);
            }
        }));
    }

    /**
     * Binds a base-station group row. It follows the camera rows for status, thumbnail and
     * background, and adds the expand arrow, the server-change click and the add-sub-device
     * button.
     */
    private void bindBaseStationHolder(final DeviceViewHolder holder, final DeviceListItem item) {

        Resources res = context.getResources();
        final DeviceItem data = item.device;
        final int cameraId = data.getDevice().getmCameraId(); //camera id
        //账号名称
        XmAccount user = XmSystemImpl.getInstance().xmGetCurAccount();

        // Without a current account the method returns before any view or listener is set, so a
        // recycled holder keeps whatever its earlier binding left.
        if (user == null) return;
        String username = user.getmUsername();

        String name = data.getDevice().getmName();
        holder.nameText.setText(name);

        // The arrow reflects the expanded flag kept on the DeviceListItem, which expand and
        // collapse in the item click below change.
        if (item.isExpanded()) {

            holder.expandIcon.setImageResource(R.drawable.alarm_down);
        } else {
            holder.expandIcon.setImageResource(R.drawable.alarm_next);
        }

        // Online branch: setting icon, online status, colored thumbnail and, for device type 2,
        // the last snapshot as a faded background.
        if (data.isChecked()) {
            holder.settingButton.setImageResource(R.drawable.dev_setting_main);
            holder.settingButton.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
            holder.statusText.setText(R.string.online);
            holder.statusText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.statusIcon.setImageResource(R.drawable.dev_online);


            // getSerial() is used as the path of a thumbnail file. The container is emptied first
            // so a recycled row never stacks two thumbnails. With no path, the tinted default
            // camera icon is shown instead.
            if (!TextUtils.isEmpty(data.getSerial())) {
                File image = new File(data.getSerial());
                holder.thumbContainer.removeAllViews();
                RoundImgView view1 = new RoundImgView(context);
                ImageLoader.with(context)
                        .load(image)
                        .into(view1);
                holder.thumbContainer.addView(view1);
            } else {
                holder.thumbContainer.removeAllViews();
                ImageView view1 = new ImageView(context);
                view1.setImageResource(R.drawable.camera_online_default);
                view1.setColorFilter(res.getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
                holder.thumbContainer.addView(view1);
            }

            // For device type 2 the background is the file <camera dir>/<cameraId>.jpg. For camera
            // 42 that is PathUtil.getCameraDir(username, 42) + "/42.jpg". When it exists, the
            // status text turns white and the image is drawn at 30% alpha.
            if (data.getDevice().getmDevType() == 2) {
                String path = PathUtil.getCameraDir(username, data.getDevice().getmCameraId());
                String fileName = path + File.separator + data.getDevice().getmCameraId() + ".jpg";
                File file = new File(fileName);
                if (file.exists()) {
                    holder.statusText.setTextColor(res.getColor(R.color.color_secondary_white));
                    ImageLoader.with(context)
                            .load(file)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.backgroundImage);

                    holder.backgroundImage.setAlpha(0.3f);
                } else {
                    // Loading the plain white color replaces any snapshot a recycled holder still
                    // shows.
                    ImageLoader.with(context)
                            .load(R.color.color_white)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.backgroundImage);
                }
            } else {
                ImageLoader.with(context)
                        .load(R.color.color_white)
                        .placeholder(R.color.color_white)
                        .centerCrop()
                        .into(holder.backgroundImage);
            }

        } else {

            // Offline branch. The setting icon is chosen by the same test the setting click
            // handler below uses, so icon and action match.
            holder.statusText.setText(R.string.offline);
            holder.statusText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.statusIcon.setImageResource(R.drawable.dev_offline);

            if (readOnly) {
                holder.settingButton.setImageResource(R.drawable.dev_setting_main);

                holder.settingButton.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
            } else {
                // Base-station and low-power devices still get the settings icon while offline.
                // Every other device offers reset instead.
                if (data.getDevice().isBaseStationDevice() || data.getDevice().isLowpowerDevice()) {
                    holder.settingButton.setImageResource(R.drawable.dev_setting_main);
                    holder.settingButton.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                } else {
                    holder.settingButton.setImageResource(R.drawable.add_reset);
                    holder.settingButton.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                }
            }


            // The thumbnail file is loaded with the offline default icon as placeholder, so that
            // icon shows while the file loads.
            if (!TextUtils.isEmpty(data.getSerial())) {
                File image = new File(data.getSerial());
                holder.thumbContainer.removeAllViews();
                RoundImgView view1 = new RoundImgView(context);
                ImageLoader.with(context)
                        .load(image)
                        .placeholder(res.getDrawable(R.drawable.camera_offline_default))
                        .into(view1);

                holder.thumbContainer.addView(view1);


            } else {
                holder.thumbContainer.removeAllViews();
                ImageView view1 = new ImageView(context);
                view1.setImageResource(R.drawable.camera_offline_default);

                holder.thumbContainer.addView(view1);
            }

            // Offline snapshots go through the shared FileBitmapDecoder, passed as a
            // WeakReference, so they appear in grayscale. The decoder reads the file path from its
            // first argument.
            if (data.getDevice().getmDevType() == 2) {
                String path = PathUtil.getCameraDir(username, data.getDevice().getmCameraId());
                String fileName = path + File.separator + data.getDevice().getmCameraId() + ".jpg";
                File file = new File(fileName);
                if (file.exists()) {
                    holder.statusText.setTextColor(res.getColor(R.color.color_secondary_white));
                    ImageLoader.with(context)
                            .load(new WeakReference<BitmapDecoder>(decoder), fileName, fileName)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.backgroundImage);

                    holder.backgroundImage.setAlpha(0.3f);
                } else {
                    ImageLoader.with(context)
                            .load(R.color.color_white)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.backgroundImage);
                }
            } else {
                ImageLoader.with(context)
                        .load(R.color.color_white)
                        .placeholder(R.color.color_white)
                        .centerCrop()
                        .into(holder.backgroundImage);
            }

        }


        // Runs after both branches, so an off-server device shows offline with the tip whatever
        // its online state was.
        if (XmSystemImpl.getInstance().xmCheckDevIsCommonServer(data.getDevice().getmCameraId())) {
            holder.serverTip.setVisibility(View.GONE);
        } else {
            holder.serverTip.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.offline);
            holder.statusText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.statusIcon.setImageResource(R.drawable.dev_offline);
        }

        holder.serverTip.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onServerTipClick(holder.serverTip);
            }
        }));

        // A tap on a device off the common server asks the listener to change server. Otherwise it
        // toggles this group by its current position, read at click time, since expanding or
        // collapsing other groups moves rows.
        holder.itemView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {

                                            boolean commonServer = XmSystemImpl.getInstance().xmCheckDevIsCommonServer(data.getDevice().getmCameraId());

                                            if (!commonServer) {
                                                listener.onServerChange(data);
                                            } else {
                                                // toggle the base station group
                                                int pos = getItemPosition(item);
                                                if (item.isExpanded()) {
                                                    collapse(pos);
                                                } else {
                                                    expand(pos);
                                                }

                                            }
                                        }
                                    }
        ));

        // Opens adding a sub-device to this base station, passing its DeviceItem.
        holder.baseStationButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onAddSubDevice(item.device);
            }
        });

        holder.deviceButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDeleteDevice(cameraId);
            }
        });

        // Decision order: online, or read-only, or a base-station or low-power device opens
        // settings; anything else asks for reset. isChecked() is read at click time, not at bind
        // time.
        holder.settingButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    if (data.isChecked()) {
                        listener.onToDevSetting(data);
                    } else if (readOnly) {
                        listener.onToDevSetting(data);
                    } else {
                        if (data.getDevice().isBaseStationDevice() || data.getDevice().isLowpowerDevice()) {
                            listener.onToDevSetting(data);
                        } else {
                            listener.onResetDevice(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds the manual-binding entry: underlines its link text and routes taps to onManualBind.
     */
    private void bindApHolder(final EmptyViewHolder holder, final DeviceListItem item) {
        Paint paint = holder.linkText.getPaint();
        // setFlags replaces every paint flag, so anti-aliasing has to be turned back on after it;
        // the reverse order would lose it.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        paint.setAntiAlias(true);//抗锯齿

        holder.linkText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onManualBind();
            }
        });
    }

    /**
     * Binds a camera row. It works out a local online state, then sets name, status, thumbnails,
     * background, alarm switch, cloud, update, lamp and 4G controls, then attaches every click
     * handler. Each section needs online to be final, so the 4G check comes first.
     */
    private void bindLedHolder(final DeviceViewHolder holder, final DeviceListItem item) {

        Resources res = context.getResources();
        final DeviceItem data = ((DeviceListItem) item).device;
        final int cameraId = data.getDevice().getmCameraId(); //camera id
        // Owner type 1 means shared, as in bindIotHolder. Owner type 2 is checked separately below
        // for the alarm switch.
        int hasName = data.getDevice().getmOwnerType();
        boolean shared = (hasName == 1);
        //账号名称
        XmAccount user = XmSystemImpl.getInstance().xmGetCurAccount();

        // Without a current account nothing is bound, so the recycled holder keeps its earlier
        // views and handlers.
        if (user == null) return;
        String username = user.getmUsername();

        // The panorama button shows only when the camera has the 360union feature and not the
        // zoom-camera feature. Every other combination hides it.
        if (!XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.Feature_360union, data.getDevice().getmCameraId())) {
            holder.panoramaButton.setVisibility(View.GONE);
        } else {
            if (XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, data.getDevice().getmCameraId())) {
                holder.panoramaButton.setVisibility(View.GONE);
            } else {
                holder.panoramaButton.setVisibility(View.VISIBLE);
            }
        }

        // online starts as isChecked(). For a 4G camera that is not shared, is4GEnabled false
        // forces both online and the model's checked flag to false. Later reads of
        // data.isChecked(), such as in the setting click, then see offline too.
        boolean online = data.isChecked();
        if ((XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId))) {
            if (!data.getDevice().isShared()) {
                holder.simButton.setVisibility(View.VISIBLE);
                if (((DeviceListItem) item).is4GEnabled(context)) {
                    holder.simButton.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);

                } else {
                    data.setChecked(false);
                    online = false;

                    holder.simButton.setColorFilter(res.getColor(R.color.color_gray), PorterDuff.Mode.SRC_IN);

                }

            } else {
                holder.simButton.setVisibility(View.GONE);
            }
        } else {
            holder.simButton.setVisibility(View.GONE);
        }

        // Same '@' split as in bindIotHolder: text before the first '@' is the name, text after it
        // is formatted as the sharer. Index 0 keeps the whole name.
        if (shared) {

            String name = data.getDevice().getmName();
            int index = 0;
            for (int i = 0; i < name.length(); i++) {
                if (name.charAt(i) == '@') {
                    index = i;
                    break;
                }
            }

            if (index != 0) {
                holder.nameText.setText(name.substring(0, index));
                holder.shareFromText.setVisibility(View.VISIBLE);
                holder.shareFromText.setText(context.getString(R.string.share_from) + StringUtil.formatAccount(name.substring(index + 1, name.length())));
            } else {
                holder.nameText.setText(name);
                holder.shareFromText.setVisibility(View.GONE);
            }
        } else {
            holder.nameText.setText(data.getDevice().getmName());
            holder.shareFromText.setVisibility(View.GONE);
        }


        // Online visuals match the base-station row: settings icon, colored or default thumbnail,
        // and the faded snapshot for device type 2.
        if (online) {
            holder.settingButton.setImageResource(R.drawable.dev_setting_main);
            holder.settingButton.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
            holder.statusText.setText(R.string.online);
            holder.statusText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.statusIcon.setImageResource(R.drawable.dev_online);

            if (!TextUtils.isEmpty(data.getSerial())) {
                File image = new File(data.getSerial());
                holder.thumbContainer.removeAllViews();
                RoundImgView view1 = new RoundImgView(context);
                ImageLoader.with(context)
                        .load(image)
                        .into(view1);
                holder.thumbContainer.addView(view1);
            } else {
                holder.thumbContainer.removeAllViews();
                ImageView view1 = new ImageView(context);
                view1.setImageResource(R.drawable.camera_online_default);
                view1.setColorFilter(res.getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
                holder.thumbContainer.addView(view1);
            }

            if (data.getDevice().getmDevType() == 2) {
                String path = PathUtil.getCameraDir(username, data.getDevice().getmCameraId());
                String fileName = path + File.separator + data.getDevice().getmCameraId() + ".jpg";
                File file = new File(fileName);
                if (file.exists()) {
                    holder.statusText.setTextColor(res.getColor(R.color.color_secondary_white));
                    ImageLoader.with(context)
                            .load(file)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.backgroundImage);

                    holder.backgroundImage.setAlpha(0.3f);
                } else {
                    ImageLoader.with(context)
                            .load(R.color.color_white)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.backgroundImage);
                }
            } else {
                ImageLoader.with(context)
                        .load(R.color.color_white)
                        .placeholder(R.color.color_white)
                        .centerCrop()
                        .into(holder.backgroundImage);
            }

        } else {

            holder.statusText.setText(R.string.offline);
            holder.statusText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.statusIcon.setImageResource(R.drawable.dev_offline);

            // Unlike the base-station row, only low-power devices keep the settings icon offline
            // when not read-only. This matches the setting click handler below.
            if (readOnly) {
                holder.settingButton.setImageResource(R.drawable.dev_setting_main);

                holder.settingButton.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
            } else {
                if (data.getDevice().isLowpowerDevice()) {
                    holder.settingButton.setImageResource(R.drawable.dev_setting_main);
                    holder.settingButton.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                } else {
                    holder.settingButton.setImageResource(R.drawable.add_reset);
                    holder.settingButton.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                }
            }


            // Offline thumbnail: the file from getSerial() with the offline icon as placeholder,
            // or the offline icon alone when there is no path.
            if (!TextUtils.isEmpty(data.getSerial())) {
                File image = new File(data.getSerial());
                holder.thumbContainer.removeAllViews();
                RoundImgView view1 = new RoundImgView(context);
                ImageLoader.with(context)
                        .load(image)
                        .placeholder(res.getDrawable(R.drawable.camera_offline_default))
                        .into(view1);

                holder.thumbContainer.addView(view1);


            } else {
                holder.thumbContainer.removeAllViews();
                ImageView view1 = new ImageView(context);
                view1.setImageResource(R.drawable.camera_offline_default);

                holder.thumbContainer.addView(view1);
            }

            // Same snapshot file as online, but decoded to grayscale through the shared decoder
            // and shown at 30% alpha.
            if (data.getDevice().getmDevType() == 2) {
                String path = PathUtil.getCameraDir(username, data.getDevice().getmCameraId());
                String fileName = path + File.separator + data.getDevice().getmCameraId() + ".jpg";
                File file = new File(fileName);
                if (file.exists()) {
                    holder.statusText.setTextColor(res.getColor(R.color.color_secondary_white));
                    ImageLoader.with(context)
                            .load(new WeakReference<BitmapDecoder>(decoder),fileName,fileName)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.backgroundImage);

                    holder.backgroundImage.setAlpha(0.3f);
                } else {
                    ImageLoader.with(context)
                            .load(R.color.color_white)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.backgroundImage);
                }
            } else {
                ImageLoader.with(context)
                        .load(R.color.color_white)
                        .placeholder(R.color.color_white)
                        .centerCrop()
                        .into(holder.backgroundImage);
            }

        }


        // Only the status views are forced to offline here. The local online value is unchanged,
        // so the cloud, update, lamp and delete sections still follow the earlier result.
        if (XmSystemImpl.getInstance().xmCheckDevIsCommonServer(data.getDevice().getmCameraId())) {
            holder.serverTip.setVisibility(View.GONE);
        } else {
            holder.serverTip.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.offline);
            holder.statusText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.statusIcon.setImageResource(R.drawable.dev_offline);
        }


        // Channel -1 and 0 show the switch on, and 1 shows it off. Any other value leaves the
        // image and click handler from the holder's earlier binding.
        if (data.getChannel() == -1) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_on);
            holder.alarmSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));
            holder.alarmSwitch.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAlarmSwitch(data);
                }
            }));
        } else if (data.getChannel() == 0) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_on);
            holder.alarmSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));
            holder.alarmSwitch.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAlarmSwitch(data);
                }
            }));
        } else if (data.getChannel() == 1) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_off);
            holder.alarmSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));
            holder.alarmSwitch.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAlarmSwitch(data);
                }
            }));
        }

        // Owner type 2 hides the alarm switch. readOnly below hides it again, whatever is set
        // here.
        if (data.getDevice().getmOwnerType() != 2) {
            holder.alarmSwitch.setVisibility(View.VISIBLE);
        } else {
            holder.alarmSwitch.setVisibility(View.GONE);
        }

        LogUtil.d("kpw", "data.isOnline():" + data.isChecked() + " " + item.is4GEnabled(context));
        // Online: the cloud button needs the buy permission and an unshared device, then either a
        // local firmware version at least Version_MinCloudIPCVersion6 or pageIndex 2 or more.
        // Offline: only pageIndex matters, so 3 hides it and 4 shows it.
        if (online) {
            if (!XmSystemImpl.getInstance().xmCheckPermisson(XmPermissonAction.CloudFile_Buy, data.getDevice().getmCameraId())) {
                holder.cloudButton.setVisibility(View.GONE);
            } else if (data.getDevice().getmOwnerType() == 1) {
                holder.cloudButton.setVisibility(View.GONE);
            } else {
                // The local camera version is read once and checked against the minimum version
                // for the cloud feature.
                String versionLoal = XmSystemImpl.getInstance().xmGetInfoManager(data.getDevice().getmCameraId()).xmGetLocalCameraVersion();

                if (XmSystemImpl.getInstance().xmGetInfoManager(data.getDevice().getmCameraId()).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, versionLoal)) {
                    holder.cloudButton.setVisibility(View.VISIBLE);
                } else if (item.pageIndex >= 2) {
                    holder.cloudButton.setVisibility(View.VISIBLE);
                } else {
                    holder.cloudButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (item.pageIndex >= 4) {
                holder.cloudButton.setVisibility(View.VISIBLE);
            } else {
                holder.cloudButton.setVisibility(View.GONE);
            }
        }

        // Offline or shared hides both cloud hints, as does a missing cloud result or a nonzero
        // result code. With code 0, style 2 shows the badge, style 3 shows the message text, and
        // other styles hide both.
        if ((!online) || shared) {
            holder.cloudBadge.setVisibility(View.GONE);
            holder.cloudMsgText.setVisibility(View.GONE);
        } else if (item.cloudResult == null || item.cloudResult.getCloud() == null || item.cloudResult.getCloud().getResult_code() != 0) {
            holder.cloudBadge.setVisibility(View.GONE);
            holder.cloudMsgText.setVisibility(View.GONE);
        } else {
            LogUtil.d(TAG, "item.mCloudAndValue:" + item.cloudResult.getCloud().getStyle());
            if (item.cloudResult.getCloud().getStyle() == 2) {
                holder.cloudBadge.setVisibility(View.VISIBLE);
            } else if (item.cloudResult.getCloud().getStyle() == 3) {
                holder.cloudBadge.setVisibility(View.GONE);
                holder.cloudMsgText.setVisibility(View.VISIBLE);
                holder.cloudMsgText.setText(item.cloudResult.getCloud().getStyle_3_msg());
            } else {
                holder.cloudBadge.setVisibility(View.GONE);
                holder.cloudMsgText.setVisibility(View.GONE);
            }
        }


        // Runs after the alarm and cloud sections so that read-only always wins over what they
        // set.
        if (readOnly) {
            holder.optionButton.setVisibility(View.GONE);
            holder.alarmSwitch.setVisibility(View.GONE);
            holder.cloudButton.setVisibility(View.GONE);
        }


        // A read-only row shows delete only while offline. Otherwise delete is always shown.
        if (readOnly) {
            if (online)
                holder.deviceButton.setVisibility(View.GONE);
            else
                holder.deviceButton.setVisibility(View.VISIBLE);
        } else {
            holder.deviceButton.setVisibility(View.VISIBLE);
        }


        // With the Lamp_D feature the lamp panel shows, except on a read-only offline row. All
        // mode buttons start grey and the one matching lastPageIndex is highlighted. For example,
        // 1 highlights mode 1 and leaves the switch on with tag true.
        if (XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.Feature_Lamp_D, data.getDevice().getmCameraId())) {
            if (readOnly && (!online)) {
                holder.lampPanel.setVisibility(View.GONE);
                holder.lampBar.setVisibility(View.GONE);
            } else {
                holder.lampBar.setVisibility(View.VISIBLE);
                holder.lampPanel.setVisibility(View.VISIBLE);
                // The tag is set on every bind where the panel is shown, because the lampSwitch
                // click casts it to boolean.
                holder.lampSwitch.setTag(true);

                holder.lampSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));
                holder.lampMode1Button.setColorFilter(res.getColor(R.color.color_secondary_grey));
                holder.lampMode0Button.setColorFilter(res.getColor(R.color.color_secondary_grey));
                holder.lampMode2Button.setColorFilter(res.getColor(R.color.color_secondary_grey));
                holder.lampMode3Button.setColorFilter(res.getColor(R.color.color_secondary_grey));

                LogUtil.d(TAG, "item.mLedCtrlMode:" + item.lastPageIndex);
                // A negative index and index 3 both grey the switch and set its tag to false.
                // Values above 3 leave all modes grey with the switch still on.
                if (item.lastPageIndex >= 0) {
                    if (item.lastPageIndex == 0) {
                        holder.lampMode0Button.setColorFilter(res.getColor(R.color.color_icon_primary));
                    } else if (item.lastPageIndex == 1) {
                        holder.lampMode1Button.setColorFilter(res.getColor(R.color.color_icon_primary));
                    } else if (item.lastPageIndex == 2) {
                        holder.lampMode2Button.setColorFilter(res.getColor(R.color.color_icon_primary));
                    } else if (item.lastPageIndex == 3) {
                        holder.lampMode3Button.setColorFilter(res.getColor(R.color.color_icon_primary));
                        holder.lampSwitch.setColorFilter(res.getColor(R.color.color_secondary_grey));
                        holder.lampSwitch.setTag(false);
                    }
                } else {
                    holder.lampSwitch.setColorFilter(res.getColor(R.color.color_secondary_grey));
                    holder.lampSwitch.setTag(false);
                }
            }
        } else {
            holder.lampPanel.setVisibility(View.GONE);
            holder.lampBar.setVisibility(View.GONE);
        }


        // The update button needs a writable, unshared, online camera without the
        // Vertical_Screen_H feature.
        if (readOnly || shared || !online) {
            holder.updateButton.setVisibility(View.GONE);
        } else {
            if (XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, data.getDevice().getmCameraId()))
                holder.updateButton.setVisibility(View.GONE);
            else
                holder.updateButton.setVisibility(View.VISIBLE);
        }


        // Same rules as the cloud hints, read from the update part of cloudResult.
        if ((!online) || shared) {
            holder.updateBadge.setVisibility(View.GONE);
            holder.updateMsgText.setVisibility(View.GONE);
        } else if (item.cloudResult == null || item.cloudResult.getUpdate() == null || item.cloudResult.getUpdate().getResult_code() != 0) {
            holder.updateBadge.setVisibility(View.GONE);
            holder.updateMsgText.setVisibility(View.GONE);
        } else {
            if (item.cloudResult.getUpdate().getStyle() == 2) {
                holder.updateBadge.setVisibility(View.VISIBLE);
            } else if (item.cloudResult.getUpdate().getStyle() == 3) {
                holder.updateBadge.setVisibility(View.GONE);
                holder.updateMsgText.setVisibility(View.VISIBLE);
                holder.updateMsgText.setText(item.cloudResult.getUpdate().getStyle_3_msg());

            } else {
                holder.updateBadge.setVisibility(View.GONE);
                holder.updateMsgText.setVisibility(View.GONE);
            }
        }

        // The panorama button passes the whole DeviceItem to onDeviceClick.
        holder.panoramaButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (listener != null) {
                                                listener.onDeviceClick(data);
                                            }

                                        }
                                    }
        ));

        // 点击云视频
        holder.cloudButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            // Style 2 or 3 in the cloud result opens the cloud
                                            // info. Any other state, including no result, opens
                                            // the cloud page for the item. The result is read at
                                            // click time.
                                            if (listener != null) {
                                                if (item.cloudResult != null && item.cloudResult.getCloud() != null && (item.cloudResult.getCloud().getStyle() == 2 || item.cloudResult.getCloud().getStyle() == 3)) {
                                                    listener.onCloudInfoClick(data);
                                                } else {
                                                    listener.onCloudClick((DeviceListItem) item);
                                                }
                                            }

                                        }
                                    }
        ));

        // Delete reports the camera id captured when this row was bound.
        holder.deviceButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (listener != null)
                                                listener.onDeleteDevice(cameraId);

                                        }

                                    }
        ));

        // Sharing passes both the camera id and the device's uuid.
        holder.optionButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (listener != null) {
                                                listener.onShareDevice(cameraId, data.getDevice().getmUuid());
                                            }
                                        }
                                    }
        ));

        // Same decision as the base-station setting button, except that only low-power devices
        // skip reset. The checked flag may have been cleared by the 4G check during binding.
        holder.settingButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                if (data.isChecked()) {
                                                    listener.onToDevSetting(data);
                                                } else if (readOnly) {
                                                    listener.onToDevSetting(data);
                                                } else {
                                                    if (data.getDevice().isLowpowerDevice()) {
                                                        listener.onToDevSetting(data);
                                                    } else {
                                                        listener.onResetDevice(data);
                                                    }
                                                }
                                            }
                                        }
                                    }
        ));


        // A tap on the row body starts playback of this device.
        holder.contentView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onClickToPlay(data);
                                            }
                                        }
                                    }
        ));

        // Passes the tag set during binding: false when lastPageIndex is 3 or negative, true
        // otherwise.
        holder.lampSwitch.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onGoToLedCtrlSetting(data, (boolean) v.getTag());
                                            }
                                        }
                                    }
        ));

        // Each mode button only calls its own listener method. The highlight changes only when the
        // row is bound again with a new lastPageIndex.
        holder.lampMode1Button.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onSetLampModeOne(data);
                                            }
                                        }
                                    }
        ));

        holder.lampMode0Button.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onSetLampModeZero(data);
                                            }
                                        }
                                    }
        ));

        holder.lampMode2Button.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onSetLampModeTwo(data);
                                            }
                                        }
                                    }
        ));

        holder.lampMode3Button.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             if (listener != null) {
                                                 listener.onSetLampModeThree(data);
                                             }
                                         }
                                     }
        ));

        // As in the other rows, the tip view is passed so the listener can act relative to it.
        holder.serverTip.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onServerTipClick(holder.serverTip);

            }
        }));

        // Update style 2 or 3 opens the value-added page. Otherwise onItemClick gets the camera
        // id.
        holder.updateButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    if (item.cloudResult != null && item.cloudResult.getUpdate() != null && (item.cloudResult.getUpdate().getStyle() == 2 || item.cloudResult.getUpdate().getStyle() == 3)) {
                        listener.onValueAddedClick(data);
                    } else {
                        listener.onItemClick(cameraId);
                    }
                }

            }
        }));


        // The 4G button is shown only for unshared 4G cameras. Its tap hands the DeviceItem to
        // on4gCloudClick.
        holder.simButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.on4gCloudClick(data);

            }
        }));

    }

    /**
     * Collapsing only removes rows after the collapsed position, so walking backwards keeps every
     * position not yet visited valid.
     */
    public void collapseAll() {
        // Walks from the last position down to 1. Position 0 is never passed to collapse, and with fewer
        // than two items the loop does nothing.
        for (int i = getItemCount() - 1; i > 0; --i) {
            collapse(i, false, false);
        }
    }

    /**
     * indexOf matches by equals and returns the first equal entry.
     */
    public int getItemPosition(com.chad.library.adapter.base.entity.MultiItemEntity clazz) {
        // Gives -1 when the item is null, the list is null or empty, or the item is not in the
        // list. The click handler passes that value on to collapse or expand unchanged.
        return clazz != null && mData != null && !mData.isEmpty() ? mData.indexOf(clazz) : -1;
    }

    /**
     * A single instance serves all rows. The image loader gets it through a WeakReference, and
     * this field keeps it reachable as long as the adapter lives.
     */
    private FileBitmapDecoder decoder = new FileBitmapDecoder();

    // decodes the file given as first argument into a grayscale bitmap
    private static class FileBitmapDecoder implements BitmapDecoder {

        /**
         * Returns null when the file cannot be decoded. Otherwise it returns the grayscale result
         * and recycles the decoded source, which must not be used after that.
         */
        @Override
        public Bitmap decode(Object... args) {
            // args[0] must be a String path. An empty array or another type throws instead of
            // returning null.
            String filePath = (String) args[0];
            Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath);
            if (sourceBitmap == null)
                return null;
            Bitmap graysBitmap = BitmapUtils.toGrayscale(sourceBitmap);
            sourceBitmap.recycle();
            return graysBitmap;
        }
    }

}
