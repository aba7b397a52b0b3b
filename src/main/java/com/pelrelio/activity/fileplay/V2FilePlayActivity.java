/*
 * Shows a GL view for file playback inside a container and wires buttons to a file-play controller
 * taken from xmSystem. onCreate needs a current account, because it later reads that account's
 * username for the logged user path. Without one, the activity closes before any view or
 * controller is set up. The stop, pause and resume buttons call the controller's cloud methods.
 * Back press and destroy stop file and JPG playback by their handles, and destroy also drops the
 * read listener.
 */
package com.pelrelio.activity.fileplay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.path.PathUtil;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.view.decoderView.PanoramaController;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.LogUtil;

@ContentView(R.layout.acitivity_file_play)
public class V2FilePlayActivity extends BaseActivity {

    @ViewInject(R.id.file_playcontainer)
    private FrameLayout playContainer;

    @ViewInject(R.id.start)
    Button startButton;

    @ViewInject(R.id.stop)
    Button stopButton;

    @ViewInject(R.id.pause)
    Button pauseButton;

    @ViewInject(R.id.resume)
    Button resumeButton;

    private IXmFilePlayCtrl filePlayController;
    /**
     * These handles are passed to stopFile, stopCloudFile and stopJpg; -1 is their starting value.
     */
    private int fileHandle = -1;
    private int jpgHandle = -1;
    private PanoramaController glView;
    private boolean isPlayingFile = false;
    private OnXmFileReadListener fileReadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing here leaves filePlayController null, which is why onDestroy checks it for null
        // before each call.
        if(xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        // Fills the @ViewInject fields; playContainer and the buttons stay null until this runs,
        // so it must come before they are used.
        ViewUtils.inject(this);
        glView = new XmGlView(this, null);
        // The two -1 values are MATCH_PARENT for width and height, so the GL view fills the
        // container. The cast is needed because the field is typed as PanoramaController.
        playContainer.addView((View) glView, -1, -1);
        filePlayController = xmSystem.xmGetFilePlayController();
        LogUtil.Logger2.log("Demo","path"+PathUtil.getUserPath(xmSystem.xmGetCurAccount().getmUsername()));
        // The listener only logs read events, including the name of a file that was not found;
        // onDestroy unregisters it from the shared controller.
        filePlayController.registerFileReadListener(fileReadListener = new OnXmFileReadListener() {
            @Override
            public void onFileReadEvent(XmFileReadEvent event) {
                LogUtil.Logger2.log("onFileReadEvent","onFileReadEvent"+event.getmEventType()+event.getmNotExitFileName());
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePlayController.stopCloudFile(fileHandle);

            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePlayController.pauseCloud();
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePlayController.resumeCloud();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        filePlayController.stopFile(fileHandle);
        filePlayController.stopJpg(jpgHandle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping is attempted only while the controller reports a file playing; the null check
        // covers the early finish in onCreate.
        if(filePlayController!=null&&filePlayController.isFileplaying()){
            filePlayController.stopFile(fileHandle);
            filePlayController.stopJpg(jpgHandle);
        }
        if(filePlayController!=null){
            filePlayController.unregisterFileReadListener(fileReadListener);
        }

    }
}
