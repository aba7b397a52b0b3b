/*
 * Shows incoming talk volume as a waveform. Each value passed to onVolumeChange is pushed as one
 * sample into the WaveTarget view, which the fragment injects and colors once its layout exists.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.widget.talkview.WaveTarget;

public class VolumeDisplayFragment extends BaseFragment implements OnXmTalkVolumListener {

    @ViewInject(R.id.play_talkview)
    private WaveTarget talkView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_volumdisplay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must precede the color call, since it is what fills talkView.
        com.lidroid.xutils.ViewUtils.inject(this, view);
        talkView.setWaveColor(activity.getResources().getColor(R.color.color_primary_play_icon));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Samples that arrive before onViewCreated has set talkView are dropped.
     */
    @Override
    public void onVolumeChange(int volume) {
        if (this.talkView != null) {
            this.talkView.pushSample(volume);
        }
    }


}
