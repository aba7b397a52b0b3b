/*
 * Full-screen player for one local video: it reads the mp4_path extra, plays it in a VideoView
 * with a MediaController, and shows the path in a label.
 */
package com.pelrelio.activity.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class PlayMp4FileActivity extends BaseActivity {
    /**
     * Static, so the last path read is shared by every instance of this screen.
     */
    private static String mp4Path ;
    TextView pathText;
    VideoView videoView;
    MediaController mediaController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_mp4_file);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();
        // An empty or missing path leaves the player idle and the label unset.
        mp4Path = bundle.getString("mp4_path");
        pathText = (TextView) findViewById(R.id.path_tv);
        videoView = (VideoView)findViewById(R.id.video_view);//加载视频的控件
        mediaController = new MediaController(this);//用于播放控制的控件
        //加载指定的视频文件
        if(!TextUtils.isEmpty(mp4Path)){
            videoView.setVideoPath(mp4Path);
            videoView.setMediaController(mediaController);
            // The controller is attached before start, and playback begins from position 0.
            videoView.seekTo(0);//让视频从指定的位置开始播放
            videoView.requestFocus();//取得焦点
            videoView.start();//开始播放视频
            pathText.setText(mp4Path);
        }
    }
}
