/*
 * Shows a popup of three stream-quality buttons (HD, fluency, adaptive) for one device channel and
 * slot, and switches the live stream through the SDK realplay controller when one is tapped. A tap
 * goes from onClick to switchStream. Its success callback posts syncModeSelection and dismiss
 * through handler, notifies listener, and saves the chosen mode as a numeric play mode in the
 * device record. restorePlayMode reads that number back and reapplies it without notifying.
 * currentMode mirrors the mode last read from the controller; it decides which button is
 * highlighted and whether a switch call is made at all.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.handler.WeakHandler;

import java.util.HashMap;

public class StreamModePopup extends PopupWindow implements View.OnClickListener {

    private View contentView;

    private IXmRealplayCameraCtrl realplayController;

    private DbXmDevice device;

    /**
     * Mode last read from the controller. It starts null, so the first sync or switch always
     * differs from it, and switchStream does nothing when asked for the mode already held here.
     */
    private XmStreamMode currentMode;


    /**
     * Binds the injected buttons at once. context, deviceDao, channel and slot stay unset unless
     * the (Context, int, int) constructor is used, and button coloring and the database calls rely
     * on them.
     */
    public StreamModePopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        realplayController = XmSystemImpl.getInstance().xmGetRealplayController();
        initButtons();
    }

    /**
     * Field initializers run before initButtons in the constructor body. handler is used only to
     * post the success-time UI update.
     */
    private Handler handler = new PopupHandler(this);

    private static class PopupHandler extends WeakHandler<StreamModePopup> {

        PopupHandler(StreamModePopup popup) {
            super(popup);
        }

        @Override
        public void handleMessage(StreamModePopup outer, Message msg) {

        }

    }

    /**
     * Inflates the fluency menu layout at wrap-content size through the four-argument constructor,
     * which injects the buttons before channel, slot and context are assigned here.
     */
    public StreamModePopup(Context context, int channel, int slot) {
        this(LayoutInflater.from(context).inflate(R.layout.menu_mainpage_fluency, null),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.channel = channel;
        this.slot = slot;
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.fluencymenu));
        deviceDao = DbAccessor.getDeviceDao(context);
    }

    private PlayStateListener listener;

    private IDeviceDao deviceDao;

    private int channel, slot;

    private Context context;

    @ViewInject(R.id.menu_item_quality_priority)
    private Button qualityButton;

    @ViewInject(R.id.menu_item_fluency_priority)
    private Button fluencyButton;

    @ViewInject(R.id.menu_item_adapter_priority)
    private Button adapterButton;


    /**
     * Maps each mode to its button so syncModeSelection can recolor the old and new selection. A
     * mode with no entry, including the initial null currentMode, gives null, which
     * updateButtonColors skips.
     */
    HashMap<XmStreamMode, Button> buttonsByMode = new HashMap<>();


    private void initButtons() {
        // Must run before the put calls, since injection is what fills qualityButton,
        // fluencyButton and adapterButton.
        com.lidroid.xutils.ViewUtils.inject(this, contentView);
        buttonsByMode.put(XmStreamMode.ModeHd, qualityButton);
        buttonsByMode.put(XmStreamMode.ModeFluency, fluencyButton);
        buttonsByMode.put(XmStreamMode.ModeAdapter, adapterButton);
        qualityButton.setOnClickListener(this);
        fluencyButton.setOnClickListener(this);
        adapterButton.setOnClickListener(this);
    }

    /**
     * Reads the controller's actual mode. Only when it differs from currentMode does it turn the
     * previous button black and the new one primary-colored.
     */
    private void syncModeSelection() {
        XmStreamMode mode = realplayController.getStreamMode();
        if (currentMode != mode) {
            updateButtonColors(buttonsByMode.get(currentMode), buttonsByMode.get(mode));
            currentMode = mode;
        }
    }

    private void updateButtonColors(Button oldBtn, Button newBtn) {
        if (oldBtn != null) {
            oldBtn.setTextColor(context.getResources().getColor(R.color.color_primary_black));
        }
        if (newBtn != null) {
            newBtn.setTextColor(context.getResources().getColor(R.color.color_primary));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_item_adapter_priority://自适应
                switchStream(XmStreamMode.ModeAdapter, true);
                break;
            case R.id.menu_item_fluency_priority://流畅标清
                switchStream(XmStreamMode.ModeFluency, true);
                break;
            case R.id.menu_item_quality_priority://超清
                switchStream(XmStreamMode.ModeHd, true);
                break;
        }
    }


    /**
     * Calls the controller only when mode differs from currentMode. currentMode is not set to mode
     * here; it is refreshed from the controller after success.
     */
    private void switchStream(XmStreamMode mode, boolean notify) {
        if (currentMode != mode) {
            realplayController.xmSwitchStream(mode, new OnXmSimpleListener() {
                public void onSuc() {
                    // The view work is posted through handler, while the listener call and the
                    // database update below run directly inside the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncModeSelection();
                            StreamModePopup.this.dismiss();
                        }
                    });
                    if (listener != null && notify) {
                        listener.onStreamMode(mode);
                    }

                    // Stores the mode as a number: HD 3, fluency 1, adaptive 2, and 2 for any
                    // other mode. restorePlayMode maps these back.
                    device = deviceDao.queryByKey(channel, slot);
                    if (device != null && deviceDao != null) {
                        switch (mode) {
                            case ModeHd:
                                device.setPlayMode(3);
                                break;
                            case ModeFluency:
                                device.setPlayMode(1);
                                break;
                            case ModeAdapter:
                                device.setPlayMode(2);
                                break;
                            default:
                                device.setPlayMode(2);
                                break;

                        }
                        deviceDao.updateDevice(device);
                    }

                }

                // Failures reach listener.onError regardless of notify. The highlight and
                // currentMode stay as they were.
                public void onErr(XmErrInfo err) {
                    if (listener != null) {
                        listener.onError(err);
                    }
                }
            });
        }
    }


    /**
     * Reapplies the saved mode for this channel and slot with notify false, then returns the raw
     * stored number, or -1 when no device record exists. Stored 0, 2 and any unknown value all
     * select adaptive, so a stored 0 returns 0 but plays adaptive.
     */
    public int restorePlayMode() {
        device = deviceDao.queryByKey(channel, slot);
        XmStreamMode mode;
        if (device != null) {
            int playMode = device.getPlayMode();
            switch (playMode) {
                case 0: {
                    mode = XmStreamMode.ModeAdapter;
                }
                break;
                case 1: {
                    mode = XmStreamMode.ModeFluency;
                }
                break;
                case 2: {
                    mode = XmStreamMode.ModeAdapter;
                }
                break;
                case 3: {
                    mode = XmStreamMode.ModeHd;
                }
                break;
                default: {
                    mode = XmStreamMode.ModeAdapter;
                }
            }
            this.switchStream(mode, false);
            return device.getPlayMode();
        }
        return -1;
    }


    public void setListener(PlayStateListener listener) {
        this.listener = listener;
    }

    /**
     * 在view 视图边上展示
     */
    public void showAboveView(View anchor, int xOffset, int yOffset) {
        // Syncs the highlight first so the opened menu shows the controller's current mode.
        syncModeSelection();
        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown,
        // which the position math below needs.
        this.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        int[] location = new int[2];
        //获取在屏幕上的绝对坐标
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];


        // Centers the popup horizontally on the anchor and puts its bottom edge at the anchor's
        // top. For an anchor at x 100, width 80, and a popup 200 wide, the left edge is 100 + 40 -
        // 100 = 40, plus xOffset.
        this.showAtLocation(anchor, Gravity.NO_GRAVITY, x + anchor.getWidth() / 2 - popupWidth / 2 + xOffset, y - popupHeight + yOffset);
    }


}
