/*
 * Shows talk volume in a non-dimming, non-focusable dialog that wraps an XmPwTalkView. Each volume
 * callback stores the new level in the view and sends message 111, whose handler invalidates the
 * view so it redraws from the stored level.
 */
package com.pelrelio.activity.play;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.pelrelio.R;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.widget.talkview.XmPwTalkView;
import com.nordaren.utils.handler.WeakHandler;

public class TalkVolumeDialog extends Dialog implements OnXmTalkVolumListener {


    private XmPwTalkView talkView;
    private View contentView;

    public TalkVolumeDialog(Context context, View contentview) {
        this(context, R.style.Dialogstyle);
        this.contentView = contentview;
        this.setContentView(contentview);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not focusable, so the dialog window does not take key input focus away from the screen
        // behind it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.setCanceledOnTouchOutside(true);
        this.talkView = (XmPwTalkView) this.contentView.findViewById(R.id.talk_volume);
        handler = new TalkVolumeHandler(this);
    }

    /**
     * Private, so callers go through the public constructor, which applies the Dialogstyle theme
     * and sets up the view and handler.
     */
    private TalkVolumeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private TalkVolumeHandler handler;

    @Override
    public void onVolumeChange(int volume) {
        talkView.setmVolumeDB(volume);
        // The redraw is requested through the handler rather than done here. 111 is the only
        // message handleMessage acts on.
        handler.sendEmptyMessage(111);
    }

    class TalkVolumeHandler extends WeakHandler<TalkVolumeDialog> {

        public TalkVolumeHandler(TalkVolumeDialog activity) {
            super(activity);
        }


        @Override
        public void handleMessage(TalkVolumeDialog dg, Message msg) {
            super.handleMessage(dg, msg);
            switch (msg.what) {
                case 111:
                    dg.talkView.invalidate();
                    break;
            }

        }
    }
}
