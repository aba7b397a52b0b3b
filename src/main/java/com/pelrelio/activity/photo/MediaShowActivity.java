/*
 * Shows one item from a day's list of captured media files, either a picture or a video, and lets
 * the user swipe between items, pause and resume playback, share, delete and convert encrypted
 * videos. onCreate takes the list from saved state or from the capture monitor, and initViews
 * builds the views. loadCurrentMedia and startPlayback then pick the picture path (playPhoto) or
 * the video preview path (prepareVideo). The shared file play controller reports read, progress,
 * password and conversion events to FileReadListener and decoded JPEG bitmaps to
 * JpgDecodeListener, and both post their view changes to playHandler. mediaIndex and mediaPath
 * hold the current item, and every play, share, delete and conversion step reads them.
 */
package com.pelrelio.activity.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.monitor.CaptureMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.model.CloudFile;
import com.pelrelio.myutil.ShareFileUtil;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.image.CacheStrategy;
import com.pelrelio.myutil.image.ImageLoader;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.myScrollView.PwScrollView;
import com.pelrelio.widget.progressbar.PwLandProgressBar;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.OnImagePlayListener;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.BitmapUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ScreenUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Clicks registered through setClickableById, or with this activity as the listener, arrive in
 * onEvent keyed by view id, as its cases show; xmSystem, prefs and the dialog and loading helpers
 * also come from BaseActivity.
 */
public class MediaShowActivity extends BaseActivity {

    /**
     * Captures for mediaDay; saved under "mMediaList" in onSaveInstanceState so a recreated
     * activity reuses it instead of asking the monitor again.
     */
    private ArrayList<CloudFile> mediaList;
    /**
     * File path of the current item, taken from CloudFile.getName() and refreshed by
     * loadCurrentMedia whenever mediaIndex changes.
     */
    private String mediaPath;
    /**
     * Position in mediaList; the swipe code only changes it when it is neither the first index
     * (going back) nor the last (going forward), so it stays in 0..size-1.
     */
    private int mediaIndex;
    private String mediaDay;

    private CaptureMonitor mediaMonitor;
    private PwScrollView scrollView;

    private XmGlView glView;
    private ImageView pictureView;
    private RelativeLayout titleBar;
    private RelativeLayout playContainer;
    private ImageButton switchModelButton;
    private ImageButton playControlButton;
    private ImageButton encryptionDownButton;
    private ImageButton playButton;
    private Animation fadeAnimation;
    private RelativeLayout playControlLayout;
    private ProgressBar playProgress;
    private RelativeLayout.LayoutParams playContainerParams;
    private EditText passwordEdit;
    private PwLandProgressBar transProgressBar;
    private RelativeLayout transLayout;
    private ImageButton cancelTransButton;
    /**
     * Output file in the decrypt directory with the same name as the source; set by
     * startDecryption, then read by stopDecryption and finishDecryption.
     */
    private String decryptedPath;
    private boolean decryptFinished;
    private RelativeLayout shareLayout;
    private RelativeLayout deleteLayout;
    private TextView totalSecondText;
    /**
     * touchDownX is the x of ACTION_DOWN and touchLastX the x of the previous move; their
     * differences with the current x drive the swipe thresholds.
     */
    float touchDownX;
    float touchLastX;

    /**
     * True while the play-control button, delete or share has paused file playback; it keeps the
     * button icon and the pause/resume toggle in step.
     */
    private boolean paused = false;
    /**
     * Read from the "screen_band_switch" preference and passed to glView.setRendering on creation
     * and on every orientation change.
     */
    private boolean screenBandSwitch = true;
    private FrameLayout rightContainer;
    private ImageButton decodeButton;

    private IXmFilePlayCtrl playController;
    private int filePlayHandle = -1;
    /**
     * Handle returned by playJpg when it is non-negative; passed back to stopJpg.
     */
    private int jpgPlayHandle = -1;
    /**
     * Set when a password prompt pauses running playback. checkPassword then resumes playback, and
     * the next read event of type 0 restores the controls and clears the flag.
     */
    private boolean resumeAfterRead = false;
    private RelativeLayout encryptionLayout;
    /**
     * Set when the JPEG decoder returns a null bitmap; while true, onImagePlayed leaves the
     * picture views alone. resetPlayerViews clears it for the next item.
     */
    private boolean jpgFailed = false;
    private TextView errorText;
    /**
     * Counter for the switch-model button: each click passes modeIndex % 5 and then increments, so
     * clicks send 1, 2, 3, 4, 0, 1 and so on.
     */
    int modeIndex = 1;
    private OpenFileClickListener openFileListener = new OpenFileClickListener();
    private FileReadListener fileReadListener = new FileReadListener();
    private JpgDecodeListener jpgDecodeListener = new JpgDecodeListener();
    private RelativeLayout.LayoutParams fullScreenParams;
    private PlayHandler playHandler = new PlayHandler(this);
    private MessageDialog confirmDialog;
    /**
     * Width of the scroll view, stored when the window gains focus; until then it is 0, and so are
     * the swipe thresholds scrollWidth / 3 and scrollWidth / 5.
     */
    private int scrollWidth;
    /**
     * Becomes true once preDrawListener has set the container height; resizeContainerOnPreDraw
     * clears it so the next portrait change resizes again.
     */
    private boolean layoutPending = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_photo_image);

        // no logged-in account: go back to the splash screen
        if (xmSystem.xmGetCurAccount() == null) {
            // Runs before any controller or view setup, so none of the later fields are set when
            // there is no account.
            finish();
            startActivityWithExitAnim(V2SpalshActivity.class);
            return;
        }

        // The controller can be null, and in that case no listener is registered.
        playController = xmSystem.xmGetFilePlayController();
        if (playController != null) {
            playController.registerFileReadListener(fileReadListener);
            playController.registerOnJpgDecodedListener(jpgDecodeListener);
        }

        // get mediapath and init data
        Intent intent = getIntent();
        // Index of the tapped item within that day's captures; defaults to 0 when the extra is
        // absent.
        mediaIndex = intent.getIntExtra("media_position", 0);
        mediaDay = intent.getStringExtra("media_day");

        // A list kept in saved state takes priority. Otherwise the capture monitor is asked; if
        // neither gives a list, initViews never runs and the layout is left unwired.
        if ((savedInstanceState != null) && (savedInstanceState.getSerializable("mMediaList") != null)) {
            mediaList = (ArrayList<CloudFile>) savedInstanceState.getSerializable("mMediaList");
        } else {
            mediaMonitor = (CaptureMonitor) MonitorFactory.get("TAG_Media_MONITOR");
            if (mediaMonitor != null) {
                mediaList = mediaMonitor.getCapturesByDay(mediaDay);
            }
        }

        if (null != mediaList) {
            // An index outside the list here throws IndexOutOfBoundsException from ArrayList.get.
            mediaPath = mediaList.get(mediaIndex).getName();
            screenBandSwitch = prefs.getBoolean("screen_band_switch", true);
            initViews();
        }
        LogUtil.Logger2.debug("PLayVIew", "-onCreate=== " + hashCode());
    }

    private void initViews() {
        // Position title, e.g. index 2 in a list of 10 shows "3/10".
        setTitleText((mediaIndex + 1) + "/" + mediaList.size());
        setClickableById(R.id.btn_bar_back);
        // Created in code rather than inflated; it is added to playContainer further down as the
        // bottom layer.
        glView = new XmGlView(this, null);
        glView.setRendering(screenBandSwitch);
        rightContainer = (FrameLayout) findViewById(R.id.tv_bar_right_container);
        // This button's click listener is replaced each time a password prompt appears, so that it
        // checks the password with that prompt's mode and reload flag.
        encryptionDownButton = (ImageButton) setClickableById(R.id.encryption_down);
        switchModelButton = new XmImageButton(this);
        encryptionLayout = (RelativeLayout) findViewById(R.id.rev_encryption_psw);
        setClickableById(R.id.encryption_down);
        passwordEdit = (EditText) findViewById(R.id.ev_psw);
        // Cycles the GL view through its modes using modeIndex % 5; the button is only made
        // visible while the GL view reports that its model is enabled.
        switchModelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                glView.supports(modeIndex % 5);
                modeIndex += 1;

            }
        });

        decodeButton = new XmImageButton(this);
        decodeButton.setBackground(null);
        decodeButton.setImageDrawable(getResources().getDrawable(R.drawable.decodetransform));
        decodeButton.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_text_privary), PorterDuff.Mode.SRC_IN));
        // Starts conversion of an encrypted video: it hides every preview view, shows the progress
        // layout, stops file playback and calls startDecryption. Progress then arrives as read
        // event type 4 and completion as type 1.
        decodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        transLayout.setVisibility(View.VISIBLE);
                        pictureView.setVisibility(View.INVISIBLE);
                        // Taking the button off the title bar means a second conversion cannot be
                        // started from it while this one runs; prepareVideo adds it back if the
                        // file is still encrypted.
                        rightContainer.removeView(decodeButton);
                        glView.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.GONE);
                        playControlLayout.setVisibility(View.GONE);
                        encryptionLayout.setVisibility(View.INVISIBLE);
                        errorText.setVisibility(View.INVISIBLE);
                        if (playController.isFileplaying()) {
                            playController.stopFile(filePlayHandle);
                            glView.refresh2();
                        }
                        startDecryption();

                    }
                });
            }
        });

        // Shows the switch-model button only while the GL view reports that its model is enabled;
        // both branches post their change to playHandler, as the other callbacks here do.
        glView.setOnGLModelEnableListener(new OnGlModelEnableListener() {
            @Override
            public void onGlModelEnable(boolean isEnable) {
                if (isEnable) {
                    playHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            switchModelButton.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    playHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            switchModelButton.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
        // For videos, a played frame replaces any error and picture with the GL view. For
        // pictures, success shows pictureView and stops the GL JPEG render, and failure shows the
        // GL view instead; neither happens once jpgFailed is set.
        glView.setOnPtzPlayListener(new OnImagePlayListener() {
            @Override
            public void onImagePlayed(final boolean isSuccess) {
                if (StringUtil.matchesType(mediaPath, AppConstants.VIDEO_TYPES)) {
                    playHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorText.setVisibility(View.GONE);
                            pictureView.setVisibility(View.INVISIBLE);
                            glView.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (StringUtil.matchesType(mediaPath, AppConstants.PICTURE_TYPES)) {
                    playHandler.post(new Runnable() {
                        public void run() {
                            if (!jpgFailed) {
                                if (!isSuccess) {
                                    pictureView.setVisibility(View.INVISIBLE);
                                    glView.setVisibility(View.VISIBLE);
                                } else {
                                    pictureView.setVisibility(View.VISIBLE);
                                    playController.stopJpg(jpgPlayHandle);
                                    glView.refresh2();
                                }
                            }
                        }
                    });
                }
            }
        });

        scrollView = (PwScrollView) findViewById(R.id.mParentScroll);
        titleBar = (RelativeLayout) findViewById(R.id.photo_image_titlebar);
        playContainer = (RelativeLayout) findViewById(R.id.play_container);
        // Kept so the portrait path can later change the height on these same params.
        playContainerParams = (RelativeLayout.LayoutParams) playContainer.getLayoutParams();
        // Needs scrollView, titleBar, playContainer and glView to be set already; it runs before
        // the remaining views are created.
        applyOrientation(this.getResources().getConfiguration());
        playControlLayout = (RelativeLayout) findViewById(R.id.play_control);
        // Adding order sets the drawing order in the RelativeLayout: the GL view is at the bottom,
        // then the switch-model button, then pictureView on top of both, then the play button.
        playContainer.addView(glView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playContainer.addView(switchModelButton, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Pins the switch-model button to the bottom-right corner with 20 px margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchModelButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.rightMargin = 20;
        layoutParams.bottomMargin = 20;
        switchModelButton.setLayoutParams(layoutParams);
        switchModelButton.setImageResource(R.drawable.switch_model);
        switchModelButton.setBackground(getResources().getDrawable(R.drawable.switch_model_background));
        switchModelButton.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        switchModelButton.setPadding(10, 10, 10, 10);
        switchModelButton.setVisibility(View.GONE);
        pictureView = new ImageView(getActivityContext());
        fadeAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeAnimation.setDuration(1000);
        // Reusing the GL view's MATCH_PARENT params gives the picture the same size and position
        // as the GL surface.
        playContainer.addView(pictureView, glView.getLayoutParams());
        playButton = new ImageButton(getActivityContext());
        playButton.setBackground(getResources().getDrawable(R.drawable.btn_play));
        playContainer.addView(playButton, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams playButtonLayoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        playButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setLayoutParams(playButtonLayoutParams);
        playButton.setVisibility(View.INVISIBLE);
        errorText = (TextView) findViewById(R.id.tv_err);
        errorText.setVisibility(View.INVISIBLE);
        playControlButton = (ImageButton) findViewById(R.id.playcontrl_btn);
        playControlButton.setBackground(null);
        // Acts only while a file is playing: the first press pauses and shows the play icon, the
        // next resumes and shows the pause icon, and paused records which state is current.
        playControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playController.isFileplaying()) {
                    if (!paused) {
                        playControlButton.setImageResource(R.drawable.play_control);
                        playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                        playController.pause();
                        paused = true;
                    } else {
                        playControlButton.setImageResource(R.drawable.video_pause);
                        playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                        playController.resume();
                        paused = false;
                    }
                }
            }
        });
        // The central play button hands the file to an external viewer as "video/mp4" instead of
        // playing it through the controller.
        playButton.setOnClickListener(openFileListener);
        totalSecondText = (TextView) findViewById(R.id.total_second);
        playProgress = (ProgressBar) findViewById(R.id.play_progress);

        transProgressBar=(PwLandProgressBar) findViewById(R.id.trans_progress);
        transProgressBar.setShowText(true);
        transLayout=(RelativeLayout)findViewById(R.id.rev_trans);
        cancelTransButton= (ImageButton) findViewById(R.id.cancel_trans);
        // Cancelling stops the conversion through resetPlayerViews, which also deletes the output
        // when progress is at or below 90, and then prepareVideo restores the preview and the
        // decode button.
        cancelTransButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playController != null) {
                    playHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetPlayerViews();
                            prepareVideo();
                        }
                    });
                }
            }
        });

        shareLayout = (RelativeLayout) findViewById(R.id.imgbtn_share);
        shareLayout.setOnClickListener(this);
        deleteLayout = (RelativeLayout) findViewById(R.id.imgbtn_delete);
        deleteLayout.setOnClickListener(this);

        // loadCurrentMedia must run first because it sets mediaPath, which startPlayback reads.
        loadCurrentMedia();
        startPlayback();
    }

    // shows the guide for the decode button until it has been dismissed once
    private void onLoadCancel(){

        boolean mEncryptionTransform = getBooleanPref("sp_key_encryption_transform", false);
        if(!mEncryptionTransform){
            HighLight highLight = getHighLight();
            highLight.anchor(findViewById(R.id.media_root));
            highLight.intercept(true);
            highLight.setOnRemoveListener(new HighLight.OnRemoveListener() {
                @Override
                public void onRemove() {
                    putBooleanPref("sp_key_encryption_transform", true);
                }
            });
            // Points the guide layout at the decode button; it is reached through
            // decodeButton.post in prepareVideo, so the button has already been added to the title
            // bar.
            highLight.addHighLight(decodeButton, R.layout.highlight_encryption_guide,new HighLight.OnPosCallback() {
                @Override
                public void getPos(float rel, float abs, RectF rectF, HighLight.MarginInfo marginInfo) {
                    // Places the guide to the right of the button and measures the top from the
                    // screen bottom. For example, rel 40, width 100, screen height 1920, abs 1700
                    // and rect height 100 give leftMargin 140 and topMargin 1920 - 1700 - 50 =
                    // 170.
                    marginInfo.leftMargin = rel + rectF.width();
                    marginInfo.topMargin = ScreenUtils.getScreenInfo(MediaShowActivity.this).height - abs - rectF.height()/2;
                }
            });
            highLight.show();
        }

    }
    @Override
    protected void onEvent(int baseEvent) {
        switch (baseEvent) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.imgbtn_delete:
                // Pausing here works the same way as the play-control button, so the icon and
                // paused stay consistent while the dialog is open.
                if (playController.isFileplaying()) {
                    if (!paused) {
                        playControlButton.setImageResource(R.drawable.play_control);
                        playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                        playController.pause();
                        paused = true;
                    }
                }
                // On confirm, the file and its media store row are deleted and the monitor drops
                // the capture. The activity then finishes instead of moving to another item, so
                // mediaList is left as it is.
                confirmDialog = createDialog(R.string.reminder,
                        R.string.are_you_sure_you_want_to_delete_these_items,
                        null, null, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                CaptureMonitor mediaMonitor = (CaptureMonitor) MonitorFactory.get("TAG_Media_MONITOR");
                                deleteMediaFile(mediaPath);
                                if(mediaMonitor != null){
                                    mediaMonitor.deleteCapture(mediaPath);
                                }
                                playHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        overrideExitAnim();
                                    }
                                });
                            }
                        }, null);
                confirmDialog.show();
                break;

            case R.id.imgbtn_share:
                if (playController.isFileplaying()) {
                    if (!paused) {
                        playControlButton.setImageResource(R.drawable.play_control);
                        playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                        playController.pause();
                        paused = true;
                    }
                }
                File file;
                // The File constructor throws NullPointerException for a null path; that is the
                // case this catch turns into an error toast.
                try {
                    file = new File(mediaPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(this, R.string.operate_err);
                    return;
                }
                // onResume checks this flag to dismiss the loading indicator when the share screen
                // returns.
                shareResumePending = true;
                showLoading();
                ShareFileUtil.shareFile(this, file);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the GL view and stops any file playback, JPEG render or conversion before the
        // default back handling finishes the activity.
        if (glView != null) {
            glView.releaseAll();
        }
        if (playController != null) {
            if (playController.isFileplaying()) {
                playController.stopFile(filePlayHandle);
            }
            if (playController.isJpgPlaying()) {
                playController.stopJpg(jpgPlayHandle);
            }
            if (playController.isDecrypting()) {
                stopDecryption();
            }
        }
        super.onBackPressed();
    }

    /**
     * End of a video: the progress is reset, the file stopped and the thumbnail and play button
     * shown again. prepareVideo then re-adds the decode button for encrypted files, and the screen
     * returns to portrait.
     */
    private void onPlayFinished() {
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                playProgress.setProgress(0);
                LogUtil.Logger2.debug("PLayVIew", "-playFinish-stopFile-- " + hashCode());
                playController.stopFile(filePlayHandle);
                glView.refresh2();
                playControlLayout.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playProgress.setProgress(0);
                switchModelButton.setVisibility(View.INVISIBLE);
                pictureView.setVisibility(View.VISIBLE);
                prepareVideo();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Shows the playback error text, hides the controls and forces portrait; it is posted so
     * callers on any thread can use it.
     */
    private void onPlayFailed() {
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                errorText.setText(getResources().getString(R.string.mp4_play_err));
                errorText.setVisibility(View.VISIBLE);
                playControlLayout.setVisibility(View.INVISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Unlike onPlayFailed this changes the views directly, so it has to be called where views can
     * be touched, as startPlayback does.
     */
    private void showMissingFile() {
        errorText.setText(getResources().getString(R.string.file_notexit));
        errorText.setVisibility(View.VISIBLE);
        playControlLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Rebinds the confirm button so the next press checks the typed password as a regular one
     * (isDefault false). isFirstTry true shows the incorrect-password hint and false the
     * enter-password hint. reload true reruns the load after a good password; false resumes paused
     * playback instead.
     */
    private void showPasswordPrompt(final boolean isFirstTry,final boolean reload) {
        encryptionDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPassword(false,reload);
                    }
                });
            }
        });

        //for show passwordEdit
        errorText.setText(getResources().getString(R.string.file_locked));
        errorText.setVisibility(View.VISIBLE);
        glView.setVisibility(View.INVISIBLE);

        playButton.setVisibility(View.INVISIBLE);
        pictureView.setVisibility(View.INVISIBLE);
        encryptionLayout.setVisibility(View.VISIBLE);
        if (isFirstTry) {
            passwordEdit.setHint(getResources().getString(R.string.incorrect_password));
        } else {
            passwordEdit.setHint(getResources().getString(R.string.device_encryption_enter_psw));
        }
    }

    /**
     * Same as showPasswordPrompt, but the typed password goes to setOwnerAccount, and the hint is
     * always the default-password one whatever isFirstTry is.
     */
    private void showDefaultPasswordPrompt(boolean isFirstTry,final boolean reload) {
        encryptionDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPassword(true,reload);
                    }
                });
            }
        });
        //for show passwordEdit
        errorText.setText(getResources().getString(R.string.file_locked));
        errorText.setVisibility(View.VISIBLE);
        passwordEdit.setHint(getResources().getString(R.string.play_file_default_psw_err));
        glView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        pictureView.setVisibility(View.INVISIBLE);
        encryptionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared with the plain constants, so events from secondary pointers, whose
        // action values carry a pointer index, fall into default.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchLastX = touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving left. On items other than the last, the scroll follows once the
                // drag passes 30 px. On the last item, a drag past a third of the width (360 px
                // for a 1080 px view) snaps back, and a shorter one follows the finger.
                if (touchLastX > event.getX()) {
                    if (mediaIndex != mediaList.size() - 1) {
                        if (touchDownX - event.getX() > 30) {
                            scrollView.smoothScrollBy((int) (touchLastX - event.getX()), 0);
                        }
                    } else {
                        if (touchDownX - event.getX() > (scrollWidth / 3)) {
                            scrollView.smoothScrollBy(-scrollView.getScrollerX(), 0);
                        } else {
                            scrollView.smoothScrollBy((int) (-(event.getX() - touchLastX)), 0);
                        }

                    }
                }
                // Finger moving right, mirroring the case above: the first item gets the
                // snap-back, the others follow once the drag passes 30 px.
                if (touchLastX <= event.getX()) {
                    if (mediaIndex != 0) {
                        if (event.getX() - touchDownX > 30) {
                            scrollView.smoothScrollBy((int) (-(event.getX() - touchLastX)), 0);
                        }
                    } else {
                        if (event.getX() - touchDownX > (scrollWidth / 3)) {
                            scrollView.smoothScrollBy(-scrollView.getScrollerX(), 0);
                        } else {
                            scrollView.smoothScrollBy((int) (-(event.getX() - touchLastX)), 0);
                        }
                    }
                }
                touchLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // On release left of the down point, the next item is taken if the scroll offset
                // exceeds a fifth of the width (216 px for 1080 px). A shorter drag, or a release
                // on the last item, snaps the scroll back to 0.
                if (touchDownX > event.getX()) {
                    if (mediaIndex == mediaList.size() - 1) {
                        scrollView.smoothScrollBy(-scrollView.getScrollerX(), 0);
                    } else {
                        if (Math.abs(scrollView.getScrollerX()) > (scrollWidth / 5)) {
                            mediaIndex++;
                            // The three scroll calls end with the offset back at 0, so the same
                            // container shows the new item.
                            scrollView.smoothScrollBy(scrollWidth, 0);
                            scrollView.smoothScrollBy(-scrollView.getScrollerX() - scrollWidth, 0);
                            scrollView.smoothScrollBy(-scrollView.getScrollerX(), 0);
                            setTitleText((mediaIndex + 1) + "/" + mediaList.size());
                            // The read listener is off while the new item loads and comes back
                            // with the delayed startPlayback, so read events raised in the 300 ms
                            // gap are not delivered to this activity.
                            playController.unregisterFileReadListener(fileReadListener);
                            loadCurrentMedia();
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startPlayback();
                                    playController.registerFileReadListener(fileReadListener);
                                }
                            }, 300);
                        } else {
                            scrollView.smoothScrollBy(-scrollView.getScrollerX(), 0);
                        }
                    }
                } else if (touchDownX <= event.getX()) {
                    // Mirror of the left swipe: a release on the first item always snaps back, and
                    // on the others a drag past a fifth of the width selects the previous item.
                    if (mediaIndex == 0) {
                        scrollView.smoothScrollBy(-scrollView.getScrollerX(), 0);
                    } else {
                        if (Math.abs(scrollView.getScrollerX()) > (scrollWidth / 5)) {
                            mediaIndex--;
                            scrollView.smoothScrollBy(-scrollWidth, 0);
                            scrollView.smoothScrollBy(-scrollView.getScrollerX() + scrollWidth, 0);
                            scrollView.smoothScrollBy(-scrollView.getScrollerX(), 0);
                            setTitleText((mediaIndex + 1) + "/" + mediaList.size());
                            playController.unregisterFileReadListener(fileReadListener);
                            loadCurrentMedia();
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startPlayback();
                                    playController.registerFileReadListener(fileReadListener);
                                }
                            }, 300);
                        } else {
                            scrollView.smoothScrollBy(-scrollView.getScrollerX(), 0);
                        }
                    }
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Refreshes mediaPath from mediaIndex and loads that file into pictureView with caching off,
     * so the image is read from disk again. The views are then reset for the new item.
     */
    private void loadCurrentMedia() {
        mediaPath = mediaList.get(mediaIndex).getName();
        ImageLoader.with(getActivityContext())
                .load(new File(mediaPath))
                .cache(CacheStrategy.NO_CACHE)
                .into(pictureView);
        resetPlayerViews();

    }

    /**
     * Returns every view to the empty state used between items: it stops any conversion on a
     * background thread, clears the texts, progress and password, removes title-bar extras such as
     * the decode button, clears jpgFailed and locks portrait.
     */
    private void resetPlayerViews() {
        stopDecryption();
        pictureView.setVisibility(View.GONE);
        glView.setVisibility(View.INVISIBLE);
        switchModelButton.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        playControlLayout.setVisibility(View.GONE);
        playProgress.setProgress(0);
        totalSecondText.setText("");
        transProgressBar.setProgress(0);
        passwordEdit.setText("");
        encryptionLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        transLayout.setVisibility(View.GONE);
        rightContainer.removeAllViews();
        jpgFailed = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Stops whatever the controller is still playing for the previous item, then routes by file
     * type. A missing file shows the not-found text; videos go to prepareVideo and pictures to
     * playPhoto, both posted to playHandler.
     */
    private void startPlayback() {
        if (playController == null) {
            return;
        }
        if (playController.isFileplaying()) {
            LogUtil.Logger2.debug("PLayVIew", "-stopFile-setPlayView-- " + this.hashCode());
            playController.stopFile(filePlayHandle);
            glView.refresh2();
        }
        if (playController.isJpgPlaying()) {
            playController.stopJpg(jpgPlayHandle);
            glView.refresh2();
        }
        // Checked after stopping playback, so a file deleted elsewhere still stops the old stream
        // before the error is shown.
        File file = new File(mediaPath);
        if (!file.exists()) {
            playButton.setVisibility(View.INVISIBLE);
            playControlLayout.setVisibility(View.GONE);
            pictureView.setVisibility(View.INVISIBLE);

            showMissingFile();
            return;
        }

        if (StringUtil.matchesType(mediaPath, AppConstants.VIDEO_TYPES)) {
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    prepareVideo();
                }
            });

        }

        // The picture stays hidden until playPhoto or the JPEG callbacks decide which view shows
        // the image.
        if (StringUtil.matchesType(mediaPath, AppConstants.PICTURE_TYPES)) {
            pictureView.setVisibility(View.INVISIBLE);
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    playPhoto();
                }
            });

        }
        decryptFinished = false;
    }

    /**
     * Paths containing "ptz" skip the controller and are shown as a plain image with the GL view
     * hidden. Other pictures go through checkJpg first; a passing file is rendered into the GL
     * view, and a failing one picks a prompt or an error from its code.
     */
    private void playPhoto() {
        if (mediaPath.contains("ptz")) {
            if (mediaPath.contains("ptz")) {
                glView.setVisibility(View.INVISIBLE);
            }
            ImageLoader.with(getActivityContext())
                    .load(new File(mediaPath))
                    .cache(CacheStrategy.NO_CACHE)
                    .into(pictureView);
            pictureView.setVisibility(View.VISIBLE);
            // Pictures allow the sensor to rotate the screen, while the video and error paths
            // force portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            XmJpgCheckAck checkResult = playController.checkJpg(mediaPath);
            if (checkResult.isCheckRet()) {
                // A negative result means the GL render did not start, and the file is decoded
                // into pictureView directly; otherwise the handle is kept for stopJpg.
                int i = playController.playJpg(glView, mediaPath);
                if (i < 0) {
                    pictureView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
                    pictureView.setImageBitmap(bitmap);
                } else {
                    jpgPlayHandle = i;
                }
                encryptionLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            } else {
                // Codes 100001 and 100002 open the default-password prompt with isFirstTry false
                // and true, 100003 and 100004 open the regular prompt the same way, 100005 and
                // 100006 show the playback error, and any other code leaves the views unchanged.
                // reload is true so a good password reruns playPhoto.
                switch (checkResult.getDecriptErrCode()) {
                    case 100001:
                        showDefaultPasswordPrompt(false,true);
                        break;
                    case 100002:
                        showDefaultPasswordPrompt(true,true);
                        break;
                    case 100003:
                        showPasswordPrompt(false,true);
                        break;
                    case 100004:
                        showPasswordPrompt(true,true);
                        break;
                    case 100005:
                    case 100006:
                        onPlayFailed();
                        break;
                    default:
                        break;
                }
            }
        }


    }

    /**
     * Sets up the video preview without starting playback. The file's security type is queried
     * after checkSecurityFile, and types 1 and 2 get the decode button in the title bar.
     */
    private void prepareVideo() {
        if (playController == null) {
            return;
        }

        playController.checkSecurityFile(mediaPath);
        int securityType = playController.getFileSecurityType(mediaPath);
        if (securityType == 1 || securityType == 2) {
            rightContainer.removeAllViews();
            rightContainer.addView(decodeButton);
            // Posting to the button runs the guide after the button has been added to the
            // container, so HighLight can measure its position.
            decodeButton.post(new Runnable() {
                @Override
                public void run() {
                    onLoadCancel();
                }
            });
        }
        encryptionLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        showLocalPreview(true);
    }

    /**
     * Prepares an empty output file in the decrypt directory and asks the controller to convert
     * into it. If the source file is missing, decryptedPath keeps its earlier value. A refused
     * start resets the views and shows the error; a started one ends with read event type 1.
     */
    private void startDecryption() {


        if (playController == null) {
            return;
        }

        File file = new File(mediaPath);

        if (file.exists()) {
            decryptedPath = PathUtil.getDecryptDir() + File.separator + file.getName();
            file = new File(decryptedPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns at once; progress and completion come back later through FileReadListener.
        boolean startDecryption = playController.startDecryptionFile(mediaPath, decryptedPath);
        if (!startDecryption) {
            long errCode = xmSystem.xmGetErrInfo().errCode;
            resetPlayerViews();
            onPlayFailed();


        }
    }

    /**
     * finishDecryptionFile runs on a new thread. The output is deleted when the progress bar shows
     * 90 or less, e.g. at 85 the partial file is removed and at 95 it is kept.
     */
    private void stopDecryption() {
        if ((playController != null) && playController.isDecrypting()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playController.finishDecryptionFile();
                    if (transProgressBar.getProgress() <= 90) {
                        File file = new File(decryptedPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the worker thread started for read event type 1. It finishes the conversion, copies
     * the output over the original file and signals the change. It then saves a thumbnail, and
     * that result decides whether showLocalPreview keeps the picture visible.
     */
    private boolean finishDecryption() {
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                transProgressBar.setProgress(0);
                transLayout.setVisibility(View.GONE);
            }
        });
        boolean finishDecryptionFile = playController.finishDecryptionFile();
        if (!finishDecryptionFile) {
            ToastUtils.showToast(getActivityContext(), R.string.decode_transform_fail);
        }
        // Copies the decrypted output over the original media file, then deletes the decrypted
        // copy in finally only if the copy succeeded.
        if (new File(mediaPath).exists()) {
            InputStream is = null;
            FileOutputStream os = null;
            File file = null;
            boolean copied = false;
            try {
                file = new File(decryptedPath);
                if (file.exists()) {
                    is = new FileInputStream(decryptedPath);
                    os = new FileOutputStream(mediaPath);
                    int len = 0;
                    int total = 0;
                    byte[] buffer = new byte[1444];
                    // Copies in chunks until read returns -1, which overwrites the original at
                    // mediaPath with the converted bytes.
                    while ((len = is.read(buffer)) != -1) {
                        total += len;
                        System.out.println(total);
                        os.write(buffer, 0, len);
                    }
                    is.close();
                    os.close();
                    copied = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (copied && null != file && file.exists()) {
                    file.delete();
                }
            }
        }
        // Broadcasts the new-capture action with an empty capture path after the original file has
        // been replaced.
        Intent intent = new Intent("com.HDIPC360.new_capture");
        intent.putExtra("camera_capture_path", "");
        sendBroadcast(intent);
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                rightContainer.removeView(decodeButton);
            }
        });

        return saveSnapshot();

    }

    /**
     * Writes a JPEG of one video frame into the account's thumbnail folder, named after the file
     * up to its first dot; e.g. "clip.enc.mp4" gives "clip.jpg". Returns true only when a frame
     * could be read, and also shows that frame in pictureView.
     */
    private boolean saveSnapshot() {
        File file = new File(mediaPath);
        if (file.exists()) {
            String path = PathUtil.getThumbnailDir(xmSystem.xmGetCurAccount().getmUserId()) + File.separator + file.getName().split("\\.")[0] + ".jpg";
            final Bitmap bitmap = BitmapUtils.getVideoFrame(mediaPath);

            if (bitmap != null) {
                BitmapUtils.saveAsJpeg(bitmap, path);
                playHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pictureView.setImageBitmap(bitmap);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the GL view and the play button with the controls hidden, and loads the stored
     * thumbnail for this file when there is one. A "ptz" thumbnail hides the GL view.
     * showBackground false hides the picture whatever was loaded; it is false after a conversion
     * whose snapshot failed.
     */
    private void showLocalPreview(boolean showBackground) {

        glView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playControlLayout.setVisibility(View.GONE);
        File file = new File(mediaPath);
        String fileName = file.getName();
        String localPath = PathUtil.getThumbnailPath(fileName, xmSystem.xmGetCurAccount().getmUserId());
        if (StringUtil.isNotEmpty(localPath)) {
            if (localPath.contains("ptz")) {
                glView.setVisibility(View.INVISIBLE);
            }
            ImageLoader.with(getActivityContext())
                    .load(new File(localPath))
                    .cache(CacheStrategy.NO_CACHE)
                    .into(pictureView);
            pictureView.setVisibility(View.VISIBLE);
        } else {
            pictureView.setVisibility(View.INVISIBLE);
        }
        if (!showBackground) {
            pictureView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deletes the file and its row in the external video media store, matched on the _data column,
     * ignoring any exception there. It then asks the media scanner to rescan the path so other
     * apps see the removal.
     */
    private void deleteMediaFile(final String path) {
        final File playVideoFile = new File(path);
        playVideoFile.delete();
        final ContentResolver resolver = this.getContentResolver();

        try {
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
        } catch (final Exception ignored) {
        }
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(playVideoFile));
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * A WeakHandler holding this activity; the class only uses it for post and postDelayed, and
     * handleMessage defers to the superclass.
     */
    private class PlayHandler extends WeakHandler<MediaShowActivity> {
        public PlayHandler(MediaShowActivity host) {
            super(host);
        }

        @Override
        public void handleMessage(MediaShowActivity host, Message msg) {
            super.handleMessage(host, msg);
        }
    }


    /**
     * A null bitmap marks the JPEG as failed, which also blocks later onImagePlayed changes, and
     * shows the error; otherwise the bitmap replaces the picture.
     */
    private class JpgDecodeListener implements OnJpgDecodedListener {

        @Override
        public void onJpgDecoded(final Bitmap bitmap) {
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap == null) {
                        jpgFailed = true;
                        onPlayFailed();
                    } else {
                        pictureView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Every event is posted to playHandler, and the switch then picks the handling by event type.
     */
    private class FileReadListener implements OnXmFileReadListener {

        @Override
        public void onFileReadEvent(final XmFileReadEvent event) {
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (event.getmEventType()) {
                        case 0:
                            // Posted once more, so this runs on a later turn of the handler than
                            // the outer event.
                            playHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Case 0: when playback runs while the password layout is
                                    // still up, the controls and the GL view come back. When
                                    // playback paused for a password and no conversion is running,
                                    // the same happens and resumeAfterRead is cleared. Otherwise
                                    // only the prompt and the error are hidden.
                                    if (playController.isFileplaying() && encryptionLayout.getVisibility() == View.VISIBLE) {
                                        playControlLayout.setVisibility(View.VISIBLE);
                                        errorText.setVisibility(View.GONE);
                                        encryptionLayout.setVisibility(View.GONE);
                                        glView.setVisibility(View.VISIBLE);
                                        errorText.setVisibility(View.GONE);
                                    } else if (resumeAfterRead && !playController.isDecrypting()) {
                                        playControlLayout.setVisibility(View.VISIBLE);
                                        encryptionLayout.setVisibility(View.GONE);
                                        errorText.setVisibility(View.GONE);
                                        glView.setVisibility(View.VISIBLE);
                                        resumeAfterRead = false;
                                    } else {
                                        errorText.setVisibility(View.GONE);
                                        encryptionLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                            break;
                        case 1:
                            // Case 1 has two meanings: while a non-picture file plays it is the
                            // end of playback; when nothing plays it is the end of a conversion.
                            // The conversion is finished on a new thread because it copies the
                            // file and extracts a frame.
                            if (playController.isFileplaying()) {
                                if (!StringUtil.matchesType(mediaPath, AppConstants.PICTURE_TYPES)) {//判断媒体的播放结束还是解码的结束
                                    onPlayFinished();
                                }
                            } else {
                                showLoading();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean transFormSucceed = finishDecryption();
                                        playHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                                showLocalPreview(transFormSucceed);
                                            }
                                        });
                                    }
                                }).start();

                            }
                            break;
                        case 2:
                            // playback progress
                            playHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    float cur = event.getCurMs();
                                    float total = event.getTotalMs();
                                    // Percentage of playback, e.g. 15000 of 60000 ms gives 15 / 60
                                    // * 100 = 25. A total of 0 gives NaN, which the int cast turns
                                    // into 0.
                                    playProgress.setProgress((int) Math.rint((cur / 1000) / (total / 1000) * 100));
                                    totalSecondText.setText((event.getCurMs() / 1000) + "/" + (event.getTotalMs() / 1000) + "s");
                                }
                            });
                            break;
                        case 3:
                        case 9:
                            // Types 3 and 9 both show the playback error.
                            onPlayFailed();
                            break;
                        case 4:
                            // decryption progress
                            playHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    float cur = event.getCurMs();
                                    float total = event.getTotalMs();
                                    // Same percentage formula as type 2, applied to the conversion
                                    // progress bar.
                                    transProgressBar.setProgress((int) Math.rint((cur / 1000) / (total / 1000) * 100));
                                }
                            });
                            break;
                        case 5:
                        case 6:
                            // Types 5 and 6 ask for the default password, and 7 and 8 below for
                            // the regular one, unless a prompt is already showing. During playback
                            // the stream is paused and resumeAfterRead set; during conversion the
                            // preview views are hidden. reload is false in both cases.
                            if (encryptionLayout.getVisibility() != View.VISIBLE) {
                                playHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (playController.isFileplaying()) {
                                            showDefaultPasswordPrompt(false,false);
                                            playControlLayout.setVisibility(View.INVISIBLE);
                                            glView.setVisibility(View.INVISIBLE);
                                            playController.pause();
                                            resumeAfterRead = true;
                                        } else if (playController.isDecrypting()) {
                                            showDefaultPasswordPrompt(false,false);
                                            glView.setVisibility(View.INVISIBLE);
                                            pictureView.setVisibility(View.GONE);
                                            playButton.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                            break;
                        case 7:
                        case 8:
                            if (encryptionLayout.getVisibility() != View.VISIBLE) {
                                playHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (playController.isFileplaying()) {
                                            showPasswordPrompt(false,false);
                                            playControlLayout.setVisibility(View.INVISIBLE);
                                            glView.setVisibility(View.INVISIBLE);
                                            playController.pause();
                                            resumeAfterRead = true;
                                        } else if (playController.isDecrypting()) {
                                            showPasswordPrompt(false,false);
                                            glView.setVisibility(View.INVISIBLE);
                                            pictureView.setVisibility(View.GONE);
                                            playButton.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Rejects a password that fails the format check with a toast and keeps the text. A valid one
     * goes to setOwnerAccount with account 0 when isDefault is true, otherwise to setSecurityPsw.
     * The prompt and keyboard are then hidden, and the method either reloads the item or resumes
     * paused playback. The field is cleared even when the controller is null.
     */
    private void checkPassword(boolean isDefault, boolean reload) {

        if (StringUtil.isValidPassword(passwordEdit.getText().toString())) {
            if (playController != null) {
                if (isDefault) {
                    playController.setOwnerAccount(0, passwordEdit.getText().toString());
                } else {
                    playController.setSecurityPsw(passwordEdit.getText().toString());
                }
                errorText.setVisibility(View.GONE);
                encryptionLayout.setVisibility(View.GONE);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                // reload reruns the same type check as startPlayback, so the load repeats with the
                // password now set.
                if (reload) {
                    if (StringUtil.matchesType(mediaPath, AppConstants.VIDEO_TYPES)) {
                        prepareVideo();
                    }
                    if (StringUtil.matchesType(mediaPath, AppConstants.PICTURE_TYPES)) {
                        playPhoto();
                    }
                } else if (resumeAfterRead) {
                    playController.resume();
                }

            }
            passwordEdit.setText("");
        } else {
            ToastUtils.showToast(MediaShowActivity.this, R.string.psw_format_error);
        }
    }

    private class OpenFileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Reads the entry from the list, which matches mediaPath after loadCurrentMedia; the
            // type is always "video/mp4" whatever the extension.
            String path = mediaList.get(mediaIndex).getName();
            File playVideoFile = new File(path);
            Uri uri = Uri.fromFile(playVideoFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        }

    }

    /**
     * The listener stays registered and returns true so drawing continues; layoutPending limits
     * the resize to the first pre-draw after each call. Landscape removes it again.
     */
    private void resizeContainerOnPreDraw() {
        layoutPending = false;
        playContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    // sizes the play container once from the screen width
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (!layoutPending) {
                layoutPending = true;
                playContainer.getMeasuredWidth();
                // The container height is 1.01 times the screen width, e.g. 1080 px wide gives
                // 1090 (1090.8 truncated).
                int height = (int) (ScreenUtils.getScreenInfo(getActivityContext()).width * 1.01f);
                playContainerParams.height = height;
                playContainer.setLayoutParams(playContainerParams);
            }
            return true;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is applied before the superclass handles the change.
        applyOrientation(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    private void applyOrientation(Configuration newConfig) {
        // Landscape switches the container to full size, hides the title, stops the pre-draw
        // resize and resets the swipe offset. Portrait shows the title and sizes the container
        // from the screen width again. Any other orientation value only resets the rendering
        // switch.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleBar.setVisibility(View.GONE);
            playContainer.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            playContainer.setLayoutParams(fullScreenParams);
            scrollView.smoothScrollBy(-scrollView.getScrollerX(), 0);
            setFullScreen(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);
            resizeContainerOnPreDraw();
            setFullScreen(true);
        }
        glView.setRendering(screenBandSwitch);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glView != null) {
            // The GL view is told about pause and resume, the usual need of a GL surface view;
            // glView is null when onCreate returned early.
            glView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses the loading indicator shown by share when the activity comes back.
        if(shareResumePending){
            dismissLoading();
        }
        if (glView != null) {
            glView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops file playback, JPEG rendering and conversion, then unregisters both listeners so
        // the shared controller stops calling into this activity.
        if (playController != null) {
            if (playController.isFileplaying()) {
                LogUtil.Logger2.debug("PLayVIew", "-onDestroy-stopFile-- " + hashCode());
                playController.stopFile(filePlayHandle);
                LogUtil.Logger2.debug("FileSHow", "mPlayControl.isFileplaying 1");
            }
            if (playController.isJpgPlaying()) {
                playController.stopJpg(jpgPlayHandle);
            }
            stopDecryption();
            playController.unregisterFileReadListener(fileReadListener);
            playController.unregisterOnJpgDecodedListener(jpgDecodeListener);
        }
        if (glView != null) {
            glView.setOnGLModelEnableListener(null);
            glView.releaseAll();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the list is saved; on recreation mediaIndex is read from the intent again.
        outState.putSerializable("mMediaList", mediaList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (scrollView != null) {
                // Updated every time the window gains focus, so the swipe thresholds follow the
                // current width.
                scrollWidth = scrollView.getWidth();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Set before opening the share screen and checked in onResume.
     */
    private boolean shareResumePending = false;
}
