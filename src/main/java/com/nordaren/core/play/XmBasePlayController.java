/*
 * Base playback controller that either renders a device stream into a panorama view through a
 * StreamDecoderManager or, when an interceptor is set, hands raw audio, video and JPEG frames to
 * that interceptor instead. Subclasses call attachDisplayView to build and start the decoder, and
 * detachDisplayView to stop and drop it. The decoder field is the state that both paths and the
 * audio toggles check. The controller registers itself as the decoder's stream, JPEG, rate and
 * count listener and passes those events on to the listeners that callers registered. Password and
 * account setup both end in the subclass's login method.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nordaren.core.model.XmAudioStream;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmJpgStream;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmVedioStream;
import com.nordaren.core.util.XmSecurityKeyGen;
import com.nordaren.core.sys.PanoProvider;
import com.nordaren.core.sys.SdkComponentBase;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.INordaRenStreamCalculator;
import com.nordaren.core.sysInterface.IXmIntercepter;
import com.nordaren.core.sysInterface.IXmPlayerCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnGetStreamListener;
import com.nordaren.core.sysInterface.OnInterceptStream;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnStreamCountListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.view.decoderView.DecoderEventListener;
import com.nordaren.core.view.decoderView.PanoramaController;
import com.nordaren.core.view.decoderView.RenderHolder;
import com.nordaren.core.view.decoderView.StreamDecoderManager;
import com.nordaren.core.view.decoderView.listener.DecodeErrorListener;
import com.nordaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class XmBasePlayController extends SdkComponentBase implements INordaRenStreamCalculator, IXmIntercepter, IXmPlayerCtrl, OnGetDetailStreamListener, OnJpgDecodedListener, OnStreamCountListener, OnStreamRateListener {
    /**
     * Created lazily by attachDisplayView and set to null by detachDisplayView; the other methods
     * here check it for null before use, so the audio calls return false while nothing is
     * attached.
     */
    private StreamDecoderManager decoder;
    private OnGetStreamListener getStreamListener;
    private long mSourceHandle = 0L;
    /**
     * Device registry that setOwnerAccount uses to look up a device by its handle.
     */
    protected IXmSystem system2 = XmSystemImpl.getInstance();
    /**
     * Built by setOwnerAccount from the lowercased, truncated account plus the device UUID in
     * upper case, and passed to login as the account.
     */
    protected String ownerAccount;
    /**
     * When this is non-null, attachDisplayView skips the view and routes streams to
     * InterceptStreamCallback, which forwards them here.
     */
    private OnInterceptStream interceptListener;
    private InterceptStreamCallback playStreamCallback = null;
    private OnGetDetailStreamListener detailStreamListener;
    /**
     * Plain ArrayLists: null is rejected at registration, duplicates are kept, and notification
     * follows registration order.
     */
    private List<OnStreamRateListener> streamRateListeners = new ArrayList<>();
    private List<OnStreamCountListener> streamCountListeners = new ArrayList<>();

    protected void releaseSystem() {
        PanoProvider p = (PanoProvider) this.system2;
        if (p != null) {
            p.getPanos();
        }

    }

    @Override
    public void onJpgDecoded(Bitmap bt) {
    }

    /**
     * Relays the decoder's detail progress (error, full count, cursor) unchanged to the detail
     * listener, if one is set.
     */
    @Override
    public void onGetDetailStream(int iError, int iFullCount, int cursor) {
        if (this.detailStreamListener != null) {
            this.detailStreamListener.onGetDetailStream(iError, iFullCount, cursor);
        }

    }

    /**
     * Both the plain listener and the detail listener are told; a null one is skipped.
     */
    @Override
    public void onGetStream() {
        if (this.getStreamListener != null) {
            this.getStreamListener.onGetStream();
        }


        if (this.detailStreamListener != null) {
            this.detailStreamListener.onGetStream();
        }
    }

    /**
     * Registers this controller, not the caller's listener, with the decoder, so its events pass
     * through onGetStream; if no decoder exists yet, attachDisplayView makes the same registration
     * later.
     */
    @Override
    public void setOnGetStreamListener(OnGetStreamListener onGetStreamListener) {
        if (this.decoder != null) {
            this.decoder.setDetailStreamListener(this);
        }

        this.getStreamListener = onGetStreamListener;
    }

    @Override
    public void setOnGetDetailStreamListener(OnGetDetailStreamListener onGetDetailStreamListener) {
        if (this.decoder != null) {
            this.decoder.setDetailStreamListener(this);
        }

        this.detailStreamListener = onGetDetailStreamListener;
    }

    /**
     * The only place that builds the playback pipeline; the two protected overloads pass either a
     * camera id with an empty filename or camera id 0 with a filename. Holding the controller's
     * lock stops detachDisplayView or setOnInterceptStream from seeing a half-built decoder.
     */
    private boolean attachDisplayView(final PanoramaController glview, StreamDecoderManager.DecoderType _type, int _cameraid, String _filename) {
        synchronized(this) {
            // With an interceptor set, streams go to the callback instead of a display view.
            if (this.interceptListener != null) {
                // The callback object is reused across attaches, so only the first attach
                // allocates it.
                if (this.playStreamCallback == null) {
                    this.playStreamCallback = new InterceptStreamCallback();
                }

                XmSystemImpl.getDecoderViewInstance().attach(this.playStreamCallback);
                this.playStreamCallback.init();
                this.playStreamCallback.start();
                return true;
            }

            // Without an interceptor a view is required; a null view fails before any decoder is
            // created.
            if (glview == null) {
                return false;
            }

            if (this.decoder == null) {
                this.decoder = new StreamDecoderManager();
            }

            RenderHolder holder = glview.getRenderHoler();
            this.decoder.setJpgDecodedListener(this);
            this.decoder.setDetailStreamListener(this);
            holder.prepare();
            XmSystemImpl.getDecoderViewInstance().attach(this.decoder);
            holder.getRender().refresh();
            LogUtil.log("LifeDele", "---attachDisplayView---glview " + glview.hashCode() + " mediadecode" + this.decoder.hashCode() + " render " + holder.getRender().hashCode());

            sdkLogger.log("--attachDisplayView--");
            // Each later stage is chained with &&, so a failed render registration skips init, and
            // a failed init skips start. The method returns whether start succeeded.
            boolean bInitDecoder = this.decoder.registerRenderTarget(holder.getRender(), _type);

            this.decoder.setRenderEnable(true);
            // A nonzero camera id takes precedence over the filename. For example, attach(view,
            // type, 5) sets camera 5 and ignores the empty filename, while attach(view, type,
            // "clip") passes camera 0 and sets the file.
            if (_cameraid != 0) {
                this.decoder.setCameraId(_cameraid);
            } else if (!TextUtils.isEmpty(_filename)) {
                this.decoder.setFilename(_filename);
            }

            sdkLogger.log("--attachDisplayView--1");
            bInitDecoder = bInitDecoder && this.decoder.init();
            sdkLogger.log("--attachDisplayView--2");
            boolean bStartDecoder = bInitDecoder && this.decoder.start();
            sdkLogger.log("--attachDisplayView init decoder over--");
            // The holder reports surface events together with the decoder it was bound to. Each
            // handler acts only if that object is still the current decoder, so events that arrive
            // after detach (decoder null) or after a new decoder replaced it are ignored.
            holder.bind(new DecoderEventListener() {
                @Override
                public void onDecoded(Object o) {
                    LogUtil.log("LifeDele", "---surface delegate onDestoryed---" + (o == XmBasePlayController.this.decoder));
                    if (o == XmBasePlayController.this.decoder && (XmBasePlayController.this.decoder != null)) {
                        XmBasePlayController.this.decoder.stepDecode();
                    }
                }

                @Override
                public void onReleased(Object o) {
                    LogUtil.log("LifeDele", "---surface delegate onPause---" + (o == XmBasePlayController.this.decoder));
                    if (o == XmBasePlayController.this.decoder && (XmBasePlayController.this.decoder != null)) {
                        XmBasePlayController.this.decoder.pause(true);
                    }

                }

                @Override
                public void onFailed(Object o) {
                    LogUtil.log("LifeDele", "---surface delegate onResume---" + (o == XmBasePlayController.this.decoder));
                    if (o == XmBasePlayController.this.decoder && XmBasePlayController.this.decoder != null) {
                        XmBasePlayController.this.decoder.pause(false);
                    }

                }
            }, this.decoder);


            // Rate and count hooks are set whether or not init and start succeeded.
            if (this.decoder != null) {
                this.decoder.setStreamRateListener(this);
                this.decoder.setStreamCountListener(this);
            }

            return bStartDecoder;
        }
    }

    protected synchronized boolean attachDisplayView(PanoramaController glview, StreamDecoderManager.DecoderType _type, String _filename) {
        return this.attachDisplayView(glview, _type, 0, _filename);
    }

    protected synchronized boolean attachDisplayView(PanoramaController glview, StreamDecoderManager.DecoderType _type, int _cameraid) {
        return this.attachDisplayView(glview, _type, _cameraid, "");
    }

    protected synchronized void setPaused(boolean pause) {
        if (this.decoder != null) {
            this.decoder.setRenderEnable(pause);
        }

    }

    /**
     * Tears down in order: the intercept callback first, then the decoder is stopped and its rate
     * and JPEG listeners cleared before the reference is dropped, so the next attach builds a
     * fresh decoder. Returns true even when nothing was attached.
     */
    protected synchronized boolean detachDisplayView() {
        sdkLogger.log("--detachDisplayView--");
        if (this.playStreamCallback != null) {
            this.playStreamCallback.stop();
            this.playStreamCallback.release();
        }

        if (this.decoder != null) {
            this.decoder.stop();
        }


        if (this.decoder != null) {
            this.decoder.setStreamRateListener(null);
        }

        if (this.decoder != null) {
            this.decoder.setJpgDecodedListener(null);
        }

        this.decoder = null;
        sdkLogger.log("--detachDisplayView over--");
        return true;
    }

    /**
     * Returns false when no decoder is attached; otherwise returns the decoder's own result.
     * closePlayAudio and isPlayAudioOpen follow the same pattern.
     */
    @Override
    public boolean openPlayAudio() {
        return this.decoder != null ? this.decoder.setAudioEnable(true) : false;
    }

    @Override
    public void setOnInterceptStream(OnInterceptStream onInterceptStream) {
        // Detaching first means the next attachDisplayView takes the path that matches the new
        // interceptor state instead of keeping the old decoder.
        synchronized(this) {
            if (this.decoder != null) {
                this.detachDisplayView();
            }

            this.interceptListener = onInterceptStream;
            XmSystemImpl.getDecoderViewInstance().attach(this.playStreamCallback);
        }
    }

    /**
     * Subclass hook that performs the actual credential exchange; setSecurityPsw and
     * setOwnerAccount both return its result.
     */
    protected abstract boolean login(String psw, String securityCode, boolean isDefaultPsw);

    @Override
    public boolean closePlayAudio() {
        return this.decoder != null ? this.decoder.setAudioEnable(false) : false;
    }

    @Override
    public boolean isPlayAudioOpen() {
        return this.decoder != null ? this.decoder.isAudioRunning() : false;
    }

    @Override
    public void registerOnStreamRateListener(OnStreamRateListener onStreamRateListener) {
        // Null listeners are ignored. Registering the same listener twice makes it fire twice, and
        // each unregister removes one occurrence.
        if (onStreamRateListener != null) {
            this.streamRateListeners.add(onStreamRateListener);
        }

    }

    @Override
    public void unregisterOnStreamRateListener(OnStreamRateListener onStreamRateListener) {
        if (onStreamRateListener != null) {
            this.streamRateListeners.remove(onStreamRateListener);
        }

    }

    @Override
    public void registerOnStreamCountListener(OnStreamCountListener onStreamCountListener) {
        if (onStreamCountListener != null) {
            this.streamCountListeners.add(onStreamCountListener);
        }

    }

    @Override
    public void unregisterOnStreamCountListener(OnStreamCountListener onStreamCountListener) {
        if (onStreamCountListener != null) {
            this.streamCountListeners.remove(onStreamCountListener);
        }

    }

    /**
     * Passes the decoder's byte counts to every registered rate listener. A listener must not
     * register or unregister from inside this callback, because the ArrayList iterator would then
     * throw ConcurrentModificationException.
     */
    @Override
    public void onStreamRate(long audioSize, long videoSize) {
        Iterator iterator = this.streamRateListeners.iterator();

        while (iterator.hasNext()) {
            OnStreamRateListener o = (OnStreamRateListener) iterator.next();
            o.onStreamRate(audioSize, videoSize);
        }

    }

    /**
     * Same fan-out as onStreamRate, for audio and video counts.
     */
    @Override
    public void onStreamCount(int audioCount, int videoCount) {
        Iterator iterator = this.streamCountListeners.iterator();

        while (iterator.hasNext()) {
            OnStreamCountListener o = (OnStreamCountListener) iterator.next();
            o.onStreamCount(audioCount, videoCount);
        }

    }

    /**
     * Plain password login, with an empty security code and isDefaultPsw false.
     */
    @Override
    public boolean setSecurityPsw(String sPsw) {
        return this.login(sPsw, "", false);
    }

    /**
     * The account is lowercased and cut to its first six characters. For "Account42" and a device
     * whose UUID is "ab12", owner is "accoun" and ownerAccount becomes "accounAB12"; with no
     * device found, ownerAccount is just "accoun". sAccount must be non-null, since its length is
     * read first. The key is generated from the truncated owner and the device, and login runs
     * with isDefaultPsw true.
     */
    @Override
    public boolean setOwnerAccount(int deviceHandle, String sAccount) {
        XmDevice device = this.system2.xmFindDevice(deviceHandle);
        int len = sAccount.length();
        String owner = sAccount.toLowerCase();
        if (len > 6) {
            owner = owner.substring(0, 6);
        }

        if (device != null) {
            this.ownerAccount = owner + device.getmUuid().toUpperCase();
        } else {
            this.ownerAccount = owner;
        }

        LogUtil.debug("AAAAAEEEEE", "==setOwnerAccount== ");
        String ssc = XmSecurityKeyGen.generateKey(owner, device);
        boolean bSet = this.login(this.ownerAccount, ssc, true);
        return bSet;
    }

    /**
     * Decoder-side listener used in intercept mode. It renders nothing and turns each play-stream
     * packet into a model stream for interceptListener. Its lifecycle methods do nothing: init
     * reports success, while start, stop and release report false.
     */
    private class InterceptStreamCallback implements DecodeErrorListener {
        InterceptStreamCallback() {
        }

        @Override
        public boolean onPlayStreamCallback(XmSysDataDef.XmPlayStreamInfo xmPlayStreamInfo) {
            byte[] buf4VertifyEncrypt = xmPlayStreamInfo.buff;
            // When the packet carries a raw array and no ByteBuffer, the first buffersize bytes
            // are copied into an array of exactly that size, so the later buff.length equals
            // buffersize. For example, a 4096-byte buffer with buffersize 1500 becomes a 1500-byte
            // array.
            if (xmPlayStreamInfo.buffersize > 0 && xmPlayStreamInfo.byteBuffer == null && xmPlayStreamInfo.buff != null) {
                byte[] xmVedioStream = new byte[xmPlayStreamInfo.buffersize];
                System.arraycopy(xmPlayStreamInfo.buff, 0, xmVedioStream, 0, xmPlayStreamInfo.buffersize);
                xmPlayStreamInfo.buff = xmVedioStream;
            }

            // A packet with encryptType 1, or any packet while no interceptor is set, is consumed
            // without being forwarded. Every path returns true.
            if (xmPlayStreamInfo.encryptType == 1) {
                return true;
            } else if (XmBasePlayController.this.interceptListener == null) {
                return true;
            } else {
                // Stream types 3 and 2 become audio streams built with first argument 1 and 3;
                // type 0 becomes video 1 carrying SPS and PPS, and type 1 becomes video 2 without
                // them. Type 8 is a JPEG, and any other type is dropped.
                if (xmPlayStreamInfo.streamType == 3) {
                    XmAudioStream xmAudioStream = new XmAudioStream(1, xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
                    XmBasePlayController.this.interceptListener.onInterceptAudioStream(xmAudioStream);
                } else if (xmPlayStreamInfo.streamType == 2) {
                    LogUtil.log("onIntercept", "===========G711Type===== " + xmPlayStreamInfo.buffersize);
                    XmAudioStream xmAudioStream = new XmAudioStream(3, xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
                    XmBasePlayController.this.interceptListener.onInterceptAudioStream(xmAudioStream);
                } else if (xmPlayStreamInfo.streamType == 0) {
                    XmVedioStream xmVedioStream1 = new XmVedioStream(1, xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
                    xmVedioStream1.setmCenterX(xmPlayStreamInfo.mCenterX);
                    xmVedioStream1.setmCenterY(xmPlayStreamInfo.mCenterY);
                    xmVedioStream1.setmRadius(xmPlayStreamInfo.mRadius);
                    xmVedioStream1.setmTilt(xmPlayStreamInfo.mTilt);
                    xmVedioStream1.setmPPSBuffer(xmPlayStreamInfo.pps);
                    xmVedioStream1.setmSPSBuffer(xmPlayStreamInfo.sps);
                    XmBasePlayController.this.interceptListener.onInterceptVedioStream(xmVedioStream1);
                } else if (xmPlayStreamInfo.streamType == 1) {
                    XmVedioStream xmVedioStream1 = new XmVedioStream(2, xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
                    xmVedioStream1.setmCenterX(xmPlayStreamInfo.mCenterX);
                    xmVedioStream1.setmCenterY(xmPlayStreamInfo.mCenterY);
                    xmVedioStream1.setmRadius(xmPlayStreamInfo.mRadius);
                    xmVedioStream1.setmTilt(xmPlayStreamInfo.mTilt);
                    XmBasePlayController.this.interceptListener.onInterceptVedioStream(xmVedioStream1);
                } else if (xmPlayStreamInfo.streamType == 8) {
                    XmJpgStream xmJpgStream;
                    // Category 4 carries the JPEG bytes in memory; any other category passes only
                    // jpgFilename, with no data.
                    if (xmPlayStreamInfo.streamCategory == 4) {
                        xmJpgStream = new XmJpgStream(1, "", xmPlayStreamInfo.buff, 0, xmPlayStreamInfo.buff.length);
                    } else {
                        xmJpgStream = new XmJpgStream(2, xmPlayStreamInfo.jpgFilename, (byte[]) null, 0, 0);
                    }

                    XmBasePlayController.this.interceptListener.onInterceptJpgStream(xmJpgStream);
                }

                return true;
            }
        }

        @Override
        public boolean start() {
            return false;
        }

        @Override
        public boolean stop() {
            return false;
        }

        public boolean release() {
            return false;
        }

        @Override
        public boolean isVedioNeedSoftDecoder(XmSysDataDef.XmPlayStreamInfo xmPlayStreamInfo) {
            return false;
        }

        /**
         * Requests every packet, so onPlayStreamCallback sees all stream types.
         */
        @Override
        public boolean isNeedStreamCallback(XmSysDataDef.XmPlayStreamInfo xmPlayStreamInfo) {
            return true;
        }

        /**
         * Non-audio types (anything but 2 and 3) are always ready. Audio waits on the
         * interceptor's isAudioReady, and counts as ready when no interceptor is set.
         */
        @Override
        public boolean isReadyToCallback(int streamType) {
            return streamType != 2 && streamType != 3 ? true : (XmBasePlayController.this.interceptListener == null ? true : XmBasePlayController.this.interceptListener.isAudioReady());
        }

        public boolean setUseGpu(boolean bGPUSet) {
            return false;
        }


        @Override
        public boolean init() {
            return true;
        }
    }
}
