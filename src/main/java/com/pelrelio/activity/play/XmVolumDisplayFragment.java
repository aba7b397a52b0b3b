/*
 * Shows the live talk volume: as an OnXmTalkVolumListener it passes each reported value to the
 * injected TalkView, whose wave is tinted with the deep primary colour when the view is created.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.widget.talkview.TalkView;

public class XmVolumDisplayFragment extends BaseFragment implements OnXmTalkVolumListener {
    @ViewInject(R.id.play_talkview)
    private TalkView talkView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_volumdisplay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        talkView.setWaveColor(activity.getResources().getColor(R.color.color_primary_deep));
    }

    @Override
    public void onVolumeChange(int vol) {
        // Volume reported before onViewCreated injects the view is dropped.
        if (talkView != null) {
            talkView.setVolume(vol);
        }
    }
}
