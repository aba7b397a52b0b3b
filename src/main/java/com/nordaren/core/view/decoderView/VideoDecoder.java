/*
 * Feeds stream packets into a MediaCodecDecoder bound to one of two frame slots of the host
 * RenderSurface, and keeps a FrameDispatcher and failure statistics in step with it. Calls are
 * expected in the order init, then start (which builds a new dispatcher and a Thread around it),
 * then accept once per packet, with pause toggling in between, then stop, then uninit, which also
 * releases each cached codec. accept builds a codec lazily from the first type-0 packet carrying
 * width, height, sps and pps, and builds a new one in the other slot when the size changes. check
 * and accept share needRefresh, which starts true and is cleared only after output has flowed for
 * more than 5000 ms.
 */
package com.nordaren.core.view.decoderView;

import android.media.MediaCodec;
import android.util.SparseArray;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.view.decoderView.base.DecodeCallback;
import com.nordaren.core.view.decoderView.base.DecodeState;

/**
 * Bridges incoming stream packets to a per-surface MediaCodecDecoder; all lifecycle methods except
 * pause and check are synchronized on this instance.
 */
public class VideoDecoder implements DecodeCallback, StreamFilter, StreamChecker {
  /**
   * Codecs keyed by slot index; accept only uses slots 1 and 2, createCodec replaces entries and
   * uninit releases them.
   */
  private SparseArray<MediaCodecDecoder> codecs = new SparseArray<>();

  /**
   * Codec that accept feeds; null before the first usable key frame, after its surface is lost,
   * and after stop.
   */
  private MediaCodecDecoder currentCodec;

  /**
   * Guards compare state.level, so the level order inside DecodeState decides which calls are
   * allowed.
   */
  private DecodeState state = DecodeState.State_NoInit;
  private boolean paused = false;
  /**
   * While true, accept passes flag 256 to queueInput and false as the first dequeueOutput
   * argument.
   */
  private boolean needRefresh = true;
  /**
   * Set by start and by each new codec build; accept clears needRefresh only when an output
   * arrives more than 5000 ms after it.
   */
  private long lastFrameTimeMs = 0;
  private long startTimeMs = 0;
  long timeoutUs = 150000;

  private boolean flushPending = false;
  private boolean resetPending = false;

  private FrameDispatcher decodeLoop;

  private Thread decodeThread;

  DecodeFailureListener source;

  /**
   * Failure statistics built around the same listener passed to the constructor.
   */
  DecodeFailureMonitor stats;

  private RenderSurface host;

  /**
   * Slot of the current codec; flips between 1 and 2 on each size change so the new codec uses the
   * other frame.
   */
  private int codecIndex = 0;

  public VideoDecoder(RenderSurface SurfaceViewInternal, DecodeFailureListener monitor) {
    this.host = SurfaceViewInternal;
    this.source = monitor;
    stats = new DecodeFailureMonitor(monitor);
  }

  /**
   * Only moves NoInit to Init; any higher state is kept and true is still returned.
   */
  @Override
  public synchronized boolean init() {

    if (state.level >= DecodeState.State_Init.level) {
      return true;
    }
    state = DecodeState.State_Init;
    return true;
  }

  /**
   * 停止解码
   */
  @Override
  public synchronized boolean uninit() {

    if (state == DecodeState.State_NoInit) {
      return true;
    }
    // stop runs first so the dispatcher and thread are done before codecs are released; if the
    // decoder was only initialised, stop returns false and the release still goes ahead.
    stop();
    host = null;

    // SparseArray keys are sparse, so iteration goes by position and keyAt; released entries stay
    // in the array.
    for (int i = 0; i < codecs.size(); i++) {
      int key = codecs.keyAt(i);
      MediaCodecDecoder codec = codecs.get(key);
      if (codec != null) {
        codec.release();
      }
    }

    state = DecodeState.State_NoInit;
    return true;
  }


  /**
   * Not synchronized; refused until state.level reaches State_Start's level, and sets the paused
   * flag and the state together.
   */
  @Override
  public boolean pause(boolean pause) {

    if (state.level < DecodeState.State_Start.level) {
      return false;
    }
    paused = pause;
    if (pause) {
      state = DecodeState.State_pause;
    } else {
      state = DecodeState.State_Start;
    }

    return true;
  }

  /**
   * Returns true at once if already stopped and false if never started; otherwise detaches the
   * dispatcher's frame source, stops it, flushes the current codec, waits for the thread, then
   * clears stats.
   */
  @Override
  public synchronized boolean stop() {
    if (state == DecodeState.State_Stop) {
      return true;
    }
    if (state.level < DecodeState.State_Start.level) {
      return false;
    }

    XmSystemImpl.getSystemInstance().getLoggerConfig().log("stop_decode----stop_decodestop_decode- over------ 1 ");
    host.isSizeSupported(0, 0);
    XmSystemImpl.getSystemInstance().getLoggerConfig().log("stop_decode----stop_decodestop_decode- over------ 2 ");
    decodeLoop.setFrameSource(null);
    XmSystemImpl.getSystemInstance().getLoggerConfig().log("stop_decode----stop_decodestop_decode- over------ 3 ");

    decodeLoop.stop();
    XmSystemImpl.getSystemInstance().getLoggerConfig().log("stop_decode----stop_decodestop_decode- over------ 4 ");

    // Only flushed here; the codec stays in codecs until uninit releases it or createCodec
    // replaces it.
    if (currentCodec != null) {
      currentCodec.flush();
      currentCodec = null;
    }
    XmSystemImpl.getSystemInstance().getLoggerConfig().log("stop_decode---stop_decodestop_decode- over------ 5 ");

    try {
      // Blocks while holding this instance's lock; an exception is printed and stop still
      // finishes.
      decodeThread.join();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (stats != null) {
      stats.clear();
    }
    state = DecodeState.State_Stop;
    XmSystemImpl.getSystemInstance().getLoggerConfig().log("stop_decode----stop_decodestop_decode- over------  ");

    return true;
  }

  /**
   * Not synchronized. A type-0 packet with nonzero size and no matching codec sets needRefresh,
   * calls host.isEnabled(false) and returns true; any other packet returns the current
   * needRefresh.
   */
  @Override
  public boolean check(XmSysDataDef.XmPlayStreamInfo strInfo) {
    if (strInfo.streamType == 0 && strInfo.width != 0 && strInfo.height != 0) {
      if (currentCodec == null || !currentCodec.hasSize(strInfo.width, strInfo.height)) {
        needRefresh = true;
        host.isEnabled(false);
        return true;
      }
    }

    return needRefresh;
  }

  /**
   * Needs at least Init; an already started decoder returns true untouched. Each start builds a
   * fresh FrameDispatcher and Thread, so a stop and start cycle never reuses the old loop.
   */
  @Override
  public synchronized boolean start() {
    if (state.level < DecodeState.State_Init.level) {
      return false;
    }
    if (state.level >= DecodeState.State_Start.level) {
      return true;
    }
    paused = false;
    stats.clear();

    decodeLoop = new FrameDispatcher(stats);
    decodeThread = new Thread(decodeLoop);
    state = DecodeState.State_Start;
    PipelineStateFlags.reset();
    needRefresh = true;
    host.isEnabled(false);
    // Opens the 5000 ms window that accept waits out before clearing needRefresh.
    lastFrameTimeMs = System.currentTimeMillis();

    return true;
  }

  /**
   * Builds a codec on host.getFrame(index) only when that frame exists, its surface is valid and
   * isFrameReady() is false. On success the codec is stored under index, set as the dispatcher's
   * frame source and returned; a missing frame, a failed surface check, or configure throwing or
   * returning false gives null.
   */
  private MediaCodecDecoder createCodec(byte[] sps, byte[] pps, int width, int height,
      int index) {
    boolean creat = false;
    if (null == codecs.get(index)) {
      SurfaceWrapper SurfaceParam = host.getFrame(index);
      if (null == SurfaceParam) {
        return null;
      }
      if (SurfaceParam.getSurface().isValid() && !SurfaceParam.isFrameReady()) {
        MediaCodecDecoder context =
            new MediaCodecDecoder(SurfaceParam, width, height, sps, pps);
        try {
          creat = context.configure();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (creat) {
          XmSystemImpl.getSystemInstance().getLoggerConfig().log(" getNewCodec " + width + " " + height + " success " + index);
          codecs.put(index, context);
          decodeLoop.setFrameSource(context);
          PipelineStateFlags.markCoderBuildSuccess();
          return context;
        }
      }
    } else {
      // The old codec is released before the surface check, so if this build fails the slot still
      // holds the released codec.
      codecs.get(index).release();
      SurfaceWrapper SurfaceParam = host.getFrame(index);
      if (null == SurfaceParam) return null;
      if (SurfaceParam.getSurface().isValid() && !SurfaceParam.isFrameReady()) {
        MediaCodecDecoder context =
            new MediaCodecDecoder(SurfaceParam, width, height, sps, pps);
        try {
          creat = context.configure();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (creat) {
          PipelineStateFlags.markCoderBuildSuccess();
          XmSystemImpl.getSystemInstance().getLoggerConfig().log(" getNewCodec  replace index 0 ##"
              + width + " " + height + " success");
          decodeLoop.setFrameSource(context);
          codecs.put(index, context);
          return context;
        }
      }
    }
    return null;
  }


  /**
   * accept posts id 34 for each key frame with sps and pps, 35 for a first codec and 36 for a
   * size-change codec.
   */
  private void postEvent(String val, int msgId) {
    XmSysEventDistributor distributor =
        (XmSysEventDistributor) XmSystemImpl.getInstance().xmGetSysEventDistributor();
    distributor.postEvent(val, msgId);
  }

  /**
   * Synchronized and returns true on every path, including when the state is not exactly
   * State_Start or the packet is dropped.
   */
  @Override
  public synchronized boolean accept(XmSysDataDef.XmPlayStreamInfo strInfo) {
    long curTime = System.currentTimeMillis();

    if (state != DecodeState.State_Start) {
      return true;
    }

    boolean newCreated = false;
    try {
      //判断画布是否销毁
      if (currentCodec != null && (currentCodec.getContext().isFrameReady() || !currentCodec.getContext().getSurface().isValid())) {
        XmSystemImpl.getSystemInstance().getLoggerConfig().logFormat(" ### vedio decode　isDiscard：{} isValid:{}", currentCodec.getContext().isFrameReady(), currentCodec.getContext().getSurface().isValid());
        // The source is detached before release so the dispatcher stops using the codec; a new one
        // is built only from the next key frame with sps and pps.
        decodeLoop.setFrameSource(null);
        currentCodec.release();
        currentCodec = null;
      }

      //判断video信息是否正确
      if (strInfo.streamType == 0 && strInfo.width != 0 && strInfo.height != 0 && strInfo.sps != null && strInfo.pps != null) {
        PipelineStateFlags.markInputedFrame();
        postEvent("---GetVedioIframe--", 34);
        if (null == currentCodec) {
          // A first codec always goes to slot 1, and stats restart for it.
          codecIndex = 1;
          stats.clear();
          currentCodec = createCodec(strInfo.sps, strInfo.pps, strInfo.width, strInfo.height, codecIndex);
          if (null == currentCodec) {
            stats.reportInitFailure(strInfo.width, strInfo.height);
            newCreated = false;
          } else {
            postEvent("---mCurMediaCodecCreate--", 35);
            newCreated = true;
            host.isSizeSupported(0, codecIndex);
            stats.beginInit(strInfo.width, strInfo.height);
          }
        } else if (!currentCodec.hasSize(strInfo.width, strInfo.height)) {
          // Any slot other than 1 maps to 1; e.g. a 1280x720 codec in slot 1 followed by a 640x360
          // key frame builds the new codec in slot 2.
          if (1 == codecIndex) {
            codecIndex = 2;
          } else {
            codecIndex = 1;
          }
          stats.clear();
          currentCodec = createCodec(strInfo.sps, strInfo.pps, strInfo.width, strInfo.height, codecIndex);
          if (null == currentCodec) {
            stats.reportInitFailure(strInfo.width, strInfo.height);
            newCreated = false;
          } else {
            postEvent("---mCurMediaCodecCreate--", 36);
            newCreated = true;
            host.isSizeSupported(6, codecIndex);
            stats.beginInit(strInfo.width, strInfo.height);
          }
        }
      }
      // With no codec the packet is dropped.
      if (null == currentCodec) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return true;
    }

    decodeLoop.setFrameRate(strInfo.fps);

    // Flag 256 goes to queueInput while needRefresh holds, otherwise 0; type-0 packets are queued
    // with 2 and any other type with 3.
    int resetState = 0;
    if (needRefresh) {
      resetState = 256;
    }
    int ret = 0;
    if (strInfo.streamType == 0) {
      ret =
          currentCodec.queueInput(strInfo.buff, 0, strInfo.buff.length, strInfo.width, strInfo.height,
              2, resetState);
      // A new codec restarts the refresh window, even though needRefresh may already be true.
      if (newCreated) {
        needRefresh = true;
        host.isEnabled(false);
        lastFrameTimeMs = System.currentTimeMillis();
      }
    } else {
      ret =
          currentCodec.queueInput(strInfo.buff, 0, strInfo.buff.length, strInfo.width, strInfo.height,
              3, resetState);
    }

    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    int outRet = currentCodec.dequeueOutput(!needRefresh, bufferInfo);
    if (outRet >= 0) {
      stats.resetRetry();
      // E.g. a codec built at t=0 keeps needRefresh true through outputs until one arrives at
      // t=5001 ms.
      if ((System.currentTimeMillis() - lastFrameTimeMs) > 5000) {
        if (needRefresh) {
          needRefresh = false;

        }
        // Keeps dequeuing while results are non-negative and stops at a buffer with
        // presentationTimeUs 0; host.isEnabled(true) runs only if the last buffer seen has time 0.
        if (bufferInfo.presentationTimeUs != 0) {
          while (currentCodec.dequeueOutput(!needRefresh, bufferInfo) >= 0) {
            if (bufferInfo.presentationTimeUs == 0) {
              break;
            }
          }
        }
        if (bufferInfo.presentationTimeUs == 0) {
          host.isEnabled(true);
        }
      }
    }
    // A result of -4 counts as an output or input error; a non-negative input result on a type-0
    // packet counts a decoded frame at that size.
    if (outRet == -4) {
      stats.onOutputError();
    }
    //输入状态
    if (ret == -4) {
      stats.onInputError(strInfo.width, strInfo.height);
    }
    if (ret >= 0) {
      if (strInfo.streamType == 0) {
        stats.onFrameDecoded(strInfo.width, strInfo.height);
      }
    }

    return true;
  }
}
