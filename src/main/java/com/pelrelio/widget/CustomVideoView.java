/*
 * VideoView that sizes itself to the video's aspect ratio. setVideoPath reads the video's pixel
 * size from its metadata. onMeasure uses that size to fill the available space on the matching
 * axis and scale the other. Until a size has been read, width and height stay 1 and normal
 * VideoView measuring is used.
 */
package com.pelrelio.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    private int measuredWidth = 480;
    private int measuredHeight = 480;
    private int videoWidth = 1;
    private int videoHeight = 1;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // Either value may be absent or non-numeric; the parse failure is ignored, and any value
        // not yet parsed keeps its earlier value.
        try {
            videoHeight = Integer.parseInt(heightStr);
            videoWidth = Integer.parseInt(widthStr);
        }catch (NumberFormatException e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST specs and 0 when the spec
        // is unspecified.
        int screenWidth = getDefaultSize(0,widthMeasureSpec);
        int screenHeight = getDefaultSize(0,heightMeasureSpec);
        //需要根据视频方向进行缩放
        if (screenHeight > screenWidth) {//屏幕宽比高小
            if (videoHeight > videoWidth) {//视频是竖向的
                measuredHeight = screenHeight;//完成填充
                measuredWidth = screenWidth;
            }else {//视频是横向的
                measuredWidth = screenWidth;
                // Example: a 1080x1920 area and a 1920x1080 video give 1080 wide and 1080*0.5625 =
                // 607 high.
                measuredHeight = (int)(screenWidth*((float)videoHeight/videoWidth));
            }
        }else {
            if (videoHeight > videoWidth) {//视频是竖向的
                measuredHeight = screenHeight;
                // Example: a 1920x1080 area and a 720x1280 video give 1080 high and 1080*0.5625 =
                // 607 wide.
                measuredWidth = (int)(screenHeight*((float)videoWidth/videoHeight));
            }
            else {//视频是横向的
                measuredWidth = screenWidth;//完成填充
                measuredHeight = screenHeight;
            }
        }
        if (videoHeight == videoWidth && videoHeight == 1) {//不合法视频
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }
}
