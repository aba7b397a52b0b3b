package com.nordaren.core.play;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.ShadowXmSysApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the vendor's native 360° panorama behind XmPTZPlayController's native methods: the
 * camera's pan-tilt head (calibrate, go to a point; a camera of the account that answers moves,
 * see ShadowXmSysApi.online, turning at 200 degrees a second; the live view's moves turn it too,
 * ShadowXmRealplayController) and the stitching. A union started for a camera and a mode takes that
 * mode's number of sub-pictures (21, 30 or 45 for XmPtzMode small, mid, large, as the app lays its
 * tiles out); when the last one is in it reports the input over, lays the pictures side by side in
 * the order they came into one JPEG at the union's output path, and reports the union over, from
 * its own thread as the library does. The sub-pictures themselves are captured through the live
 * session (ShadowXmRealplayController), whose JPEG tail carries the head's position.
 */
@Implements(XmPTZPlayController.class)
public class ShadowXmPTZPlayController {
    private static final int[] PICTURES = {21, 30, 45};
    private static final ExecutorService union = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "native-union");
        t.setDaemon(true);
        return t;
    });
    private static final Object lock = new Object();
    private static final Map<Integer, int[]> positions = new HashMap<>();
    private static final Map<Integer, List<int[]>> sweeps = new HashMap<>();
    private static XmSysDataDef.OnXmPTZUnionStateListener statusListener;
    private static String unionPath;
    private static int needed;
    private static final List<int[]> pictures = new ArrayList<>();
    private static final List<int[]> sizes = new ArrayList<>();

    @Resetter
    public static void reset() {
        synchronized (lock) {
            positions.clear();
            sweeps.clear();
            statusListener = null;
            unionPath = null;
            pictures.clear();
            sizes.clear();
        }
    }

    /** Where the camera's head points now ({x, y, z}), null before it was moved. */
    public static int[] position(int cameraId) {
        synchronized (lock) {
            return positions.get(cameraId);
        }
    }

    /** The points ({x, y, z}) the camera's head went to, in order. */
    public static List<int[]> sweep(int cameraId) {
        synchronized (lock) {
            List<int[]> s = sweeps.get(cameraId);
            return s == null ? new ArrayList<int[]>() : new ArrayList<>(s);
        }
    }

    /** Turns the head by an amount from where it points (home before it was moved); the pan goes round, 0 to 359. */
    static boolean moveBy(int cameraId, Xm3DPoint by) {
        int[] from = position(cameraId);
        from = from == null ? new int[3] : from;
        return moveTo(cameraId, Math.floorMod(from[0] + by.getX(), 360), from[1] + by.getY(), from[2] + by.getZ(), false);
    }

    private static boolean moveTo(int cameraId, int x, int y, int z, boolean record) {
        if (!ShadowXmSysApi.online(cameraId)) {
            return NativePlaySession.error(50001, "device not exist");
        }
        int[] from = position(cameraId);
        if (from != null) {
            // the head turns at 200 degrees a second; the call returns when it is there
            try {
                Thread.sleep((Math.abs(x - from[0]) + Math.abs(y - from[1])) * 5L);
            } catch (InterruptedException e) {
                return NativePlaySession.error(500000, "interrupted");
            }
        }
        synchronized (lock) {
            positions.put(cameraId, new int[]{x, y, z});
            if (record) {
                List<int[]> s = sweeps.get(cameraId);
                if (s == null) {
                    sweeps.put(cameraId, s = new ArrayList<>());
                }
                s.add(new int[]{x, y, z});
            }
        }
        return true;
    }

    @Implementation
    protected boolean native_setPTZStatusListener(XmSysDataDef.OnXmPTZUnionStateListener listener) {
        synchronized (lock) {
            statusListener = listener;
        }
        return true;
    }

    /** Calibrating turns the head to its home position. */
    @Implementation
    protected boolean native_ipc_calibrate(int cameraId, int type) {
        return moveTo(cameraId, 0, 0, 0, false);
    }

    @Implementation
    protected boolean native_ipc_gotopoint(int cameraId, Xm3DPoint point) {
        return moveTo(cameraId, point.getX(), point.getY(), point.getZ(), true);
    }

    /** Turns the head to a point outside a sweep (the live view's moves). */
    static boolean moveTo(int cameraId, Xm3DPoint to) {
        return moveTo(cameraId, to.getX(), to.getY(), to.getZ(), false);
    }

    @Implementation
    protected boolean native_startUnion(int cameraId, String outPath, XmPanoEx[] panoEx, int mode, boolean autoUnion, boolean lensRotate) {
        if (!ShadowXmSysApi.online(cameraId)) {
            return NativePlaySession.error(50001, "device not exist");
        }
        if (mode < 0 || mode >= PICTURES.length) {
            return NativePlaySession.error(500007, "bad mode");
        }
        synchronized (lock) {
            unionPath = outPath;
            needed = PICTURES[mode];
            pictures.clear();
            sizes.clear();
        }
        return true;
    }

    @Implementation
    protected boolean native_stopUnion() {
        synchronized (lock) {
            unionPath = null;
            pictures.clear();
            sizes.clear();
        }
        return true;
    }

    /** Takes one sub-picture (ARGB pixels); 0, or -1 when no union runs. */
    @Implementation
    protected int native_inputSubPictureArgb(int[] argb, int width, int height, byte[] jpgTail) {
        final String path;
        final List<int[]> all;
        final List<int[]> dims;
        synchronized (lock) {
            if (unionPath == null || argb == null || argb.length < width * height) {
                return -1;
            }
            pictures.add(argb.clone());
            sizes.add(new int[]{width, height});
            if (pictures.size() < needed) {
                return 0;
            }
            path = unionPath;
            all = new ArrayList<>(pictures);
            dims = new ArrayList<>(sizes);
            unionPath = null;
        }
        union.execute(new Runnable() {
            @Override
            public void run() {
                XmSysDataDef.OnXmPTZUnionStateListener l;
                synchronized (lock) {
                    l = statusListener;
                }
                if (l != null) {
                    l.onPTZPicInputOver();
                }
                if (stitch(all, dims, path) && l != null) {
                    l.onPTZPicUnionOver();
                }
            }
        });
        return 0;
    }

    private static boolean stitch(List<int[]> all, List<int[]> dims, String path) {
        int width = 0;
        int height = 0;
        for (int[] d : dims) {
            width += d[0];
            height = Math.max(height, d[1]);
        }
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int left = 0;
        for (int i = 0; i < all.size(); i++) {
            int w = dims.get(i)[0];
            int h = dims.get(i)[1];
            img.setRGB(left, 0, w, h, all.get(i), 0, w);
            left += w;
        }
        try {
            return ImageIO.write(img, "jpg", new File(path));
        } catch (Exception e) {
            return NativePlaySession.error(600010, "error path");
        }
    }
}
