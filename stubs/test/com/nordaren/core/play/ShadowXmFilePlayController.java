package com.nordaren.core.play;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sysInterface.OnCloudFileDownLoadListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the vendor's native local-file player behind XmFilePlayController's native methods
 * (the phone's own snapshots and recordings): a file's security type, the JPEG check, showing a
 * JPEG (its bytes handed to the decoders' stream callback as one JPEG frame, as the library hands
 * a decoded picture to the display) and the password set for locked files; and the cloud player
 * (native_playCloudFile: the recordings the cloud keeps, streamed as NativePlaySession does).
 * <p>
 * Locked files: the real encryption format of the cameras is not known here. The stand-in uses its
 * own plain format, written by {@link #lock} (as a camera with an encryption password would have
 * written the file): the line "PWSTUBLOCK", the SHA-256 of "check:" + password, then the content
 * XOR-ed with SHA-256(password + ":" + block number) blocks. Such a file has security type 2
 * (locked with the user's password); any other file type 0. It opens with the password the app set
 * through native_xmSetSecurity (not the default/owner one); the JPEG check answers 100003 while no
 * password is set, 100004 while the set one is wrong, as the library's codes read in the app. The
 * unlock of a file (native_startDecryptionFile) writes its plain content with that password.
 */
@Implements(XmFilePlayController.class)
public class ShadowXmFilePlayController {
    private static final byte[] MAGIC = "PWSTUBLOCK\n".getBytes(StandardCharsets.US_ASCII);
    private static final ExecutorService decoder = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "native-file");
        t.setDaemon(true);
        return t;
    });
    private static final Object lock = new Object();
    private static String userPassword = "";
    private static int handles;
    /** The cloud play running (its handle, 0 for none) and its stream. */
    private static int cloudPlay;
    private final NativePlaySession cloud = new NativePlaySession(XmSysDataDef.XmPlayStreamInfo.FileCategory);
    private volatile OnXmFileReadListener readListener;
    private volatile OnCloudFileDownLoadListener downListener;
    /** The unlock running: the locked file and the plain copy's path; null for none. */
    private String[] unlocking;
    /** The unlock waits for a password (it asked for one). */
    private boolean asked;

    @Resetter
    public static void reset() {
        synchronized (lock) {
            userPassword = "";
            handles = 0;
            cloudPlay = 0;
        }
    }

    /** Locks a file in place with a password, in the stand-in's own format (see the class comment). */
    public static void lock(String path, String password) throws Exception {
        byte[] plain = Files.readAllBytes(new File(path).toPath());
        byte[] out = new byte[MAGIC.length + 32 + plain.length];
        System.arraycopy(MAGIC, 0, out, 0, MAGIC.length);
        System.arraycopy(sha("check:" + password), 0, out, MAGIC.length, 32);
        System.arraycopy(xor(plain, password), 0, out, MAGIC.length + 32, plain.length);
        Files.write(new File(path).toPath(), out);
    }

    private static byte[] sha(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] xor(byte[] in, String password) throws Exception {
        byte[] out = new byte[in.length];
        byte[] block = null;
        for (int i = 0; i < in.length; i++) {
            if (i % 32 == 0) {
                block = sha(password + ":" + (i / 32));
            }
            out[i] = (byte) (in[i] ^ block[i % 32]);
        }
        return out;
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean locked(byte[] data) {
        return data != null && data.length >= MAGIC.length + 32
                && Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC);
    }

    /** The file's content as the set password opens it; null when it does not. */
    private static byte[] open(byte[] data) throws Exception {
        if (!locked(data)) {
            return data;
        }
        String password;
        synchronized (lock) {
            password = userPassword;
        }
        byte[] check = Arrays.copyOfRange(data, MAGIC.length, MAGIC.length + 32);
        if (!Arrays.equals(check, sha("check:" + password))) {
            return null;
        }
        return xor(Arrays.copyOfRange(data, MAGIC.length + 32, data.length), password);
    }

    private static boolean isJpeg(byte[] data) {
        return data != null && data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    @Implementation
    protected boolean native_xmSetSecurity(String securitypsw, String newPsw, boolean isDefaultPsw) {
        if (!isDefaultPsw) {
            boolean again;
            synchronized (lock) {
                userPassword = securitypsw == null ? "" : securitypsw;
                again = asked;
                asked = false;
            }
            if (again) {
                decoder.execute(this::unlock);
            }
        }
        return true;
    }

    @Implementation
    protected int native_getFileSecurityType(String path) {
        return locked(read(path)) ? 2 : 0;
    }

    /** 0 when the file opens with what is set, else the check's error code. */
    @Implementation
    protected int native_checkSecurityFile(String path) {
        XmJpgCheckAck ack = check(path, false);
        return ack.isCheckRet() ? 0 : ack.getDecriptErrCode();
    }

    @Implementation
    protected XmJpgCheckAck native_checkJpg(String path) {
        return check(path, true);
    }

    private static XmJpgCheckAck check(String path, boolean jpeg) {
        XmJpgCheckAck ack = new XmJpgCheckAck();
        byte[] data = read(path);
        int code = 0;
        try {
            byte[] content = open(data);
            if (data == null) {
                code = 100005;
            } else if (content == null) {
                synchronized (lock) {
                    code = userPassword.isEmpty() ? 100003 : 100004;
                }
            } else if (jpeg && !isJpeg(content)) {
                code = 100006;
            }
        } catch (Exception e) {
            code = 100005;
        }
        ack.setCheckRet(code == 0);
        ack.setDecriptErrCode(code);
        if (code != 0) {
            ShadowXmSysApi.error(0, code, "jpg check");
        }
        return ack;
    }

    /** Hands the opened picture to the display as one JPEG frame; the handle, or -1. */
    @Implementation
    protected int native_playJpg(String path) {
        final byte[] content;
        try {
            content = open(read(path));
        } catch (Exception e) {
            return -1;
        }
        if (!isJpeg(content)) {
            ShadowXmSysApi.error(0, content == null ? 100004 : 100006, "jpg play");
            return -1;
        }
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                XmSysDataDef.XmPlayStreamCallback cb = ShadowXmSysApi.streamCallback();
                if (cb == null) {
                    return;
                }
                XmSysDataDef.XmPlayStreamInfo info = new XmSysDataDef.XmPlayStreamInfo();
                info.streamType = XmSysDataDef.XmPlayStreamInfo.ImageStreamJPG;
                info.streamCategory = XmSysDataDef.XmPlayStreamInfo.JpgCategory_stream;
                info.buff = content;
                info.buffersize = content.length;
                info.encryptType = XmSysDataDef.XmPlayStreamInfo.NoEncrypt;
                if (cb.isReadyToCallback(info.streamType)) {
                    cb.onPlayStreamCallback(info);
                }
            }
        });
        synchronized (lock) {
            return ++handles;
        }
    }

    @Implementation
    protected boolean native_stopJpg(int flag) {
        return true;
    }

    @Implementation
    protected void native_setFileReadListener(OnXmFileReadListener listener) {
        readListener = listener;
    }

    @Implementation
    protected void native_setCloudFileDownListener(OnCloudFileDownLoadListener listener) {
        downListener = listener;
    }

    /**
     * Plays cloud recordings one after the other with the camera's cloud key
     * (ShadowXmSysApi.cloudKey): each one the cloud keeps (ShadowXmSysApi.cloudRecords) is fetched
     * (the download listener told before and after), reported as read without a password (event
     * 0) and as the file now read (13), and streamed from its start to its end; one the cloud does
     * not keep is reported missing (11); after the last, the end (10). The handle, or -1.
     */
    @Implementation
    protected int native_playCloudFile(final XmCloudFileInfo info) {
        XmCloudCredentialInfo key = info.getmCredentialInfo();
        if (key == null || !ShadowXmSysApi.cloudKey(info.getCameraId(), key.getAccess_key_id(), key.getSecret_access_key(), key.getSession_token())) {
            ShadowXmSysApi.error(0, 60002, "credential err!");
            return -1;
        }
        final int play;
        synchronized (lock) {
            play = ++handles;
            cloudPlay = play;
        }
        decoder.execute(() -> playCloud(play, info.getCameraId(), info.getXmRemoteFiles(), 0));
        return play;
    }

    private void playCloud(final int play, final int cameraId, final List<XmRemoteFile> files, final int i) {
        synchronized (lock) {
            if (play != cloudPlay) {
                return;
            }
        }
        if (i >= files.size()) {
            readEvent(XmFileReadEvent.EventTypeCloudFileReadEnd, "mLastFileName", files.get(files.size() - 1).getFilePath());
            return;
        }
        XmRemoteFile file = files.get(i);
        long from = file.getStartTime().toMillis(false), to = file.getEndTime().toMillis(false);
        if (downListener != null) {
            downListener.onNextFileDownloading();
        }
        boolean kept = false;
        for (int[] r : ShadowXmSysApi.cloudRecords(cameraId, from / 1000, to / 1000)) {
            kept |= r[0] == from / 1000;
        }
        if (!kept) {
            readEvent(XmFileReadEvent.EventTypeCloudFileNextNotExit, "mNotExitFileName", file.getFilePath());
            playCloud(play, cameraId, files, i + 1);
            return;
        }
        if (downListener != null) {
            downListener.onNextFileDownLoadSuc();
        }
        readEvent(XmFileReadEvent.EventTypeSecurityOK, "mNextExitFileName", file.getFilePath());
        readEvent(XmFileReadEvent.EventTypeCloudFileNextFile, "mNextExitFileName", file.getFilePath());
        synchronized (lock) {
            if (play == cloudPlay) {
                cloud.atEnd = () -> decoder.execute(() -> playCloud(play, cameraId, files, i + 1));
                cloud.stream(cameraId, from, to);
            }
        }
    }

    /** Tells the read listener an event of that type, with these fields set (name, value, ...). */
    private void readEvent(int type, Object... fields) {
        OnXmFileReadListener l = readListener;
        if (l != null) {
            XmFileReadEvent event = new XmFileReadEvent();
            ReflectionHelpers.setField(event, "mEventType", type);
            for (int i = 0; i < fields.length; i += 2) {
                ReflectionHelpers.setField(event, (String) fields[i], fields[i + 1]);
            }
            l.onFileReadEvent(event);
        }
    }

    /**
     * Starts the unlock of a file into a plain copy at the second path (MediaShowActivity passes
     * its output path there); false when the file cannot be read.
     */
    @Implementation
    protected boolean native_startDecryptionFile(String path, String out) {
        if (read(path) == null) {
            ShadowXmSysApi.error(0, 100005, "file not read");
            return false;
        }
        synchronized (lock) {
            unlocking = new String[]{path, out};
            asked = false;
        }
        decoder.execute(this::unlock);
        return true;
    }

    /**
     * Goes on with the unlock: while the set password does not open the file it asks for one (7
     * none set, 8 a wrong one) and waits until the app sets another; else it writes the plain
     * content in quarters, each reported as progress (4: the time fields count bytes here), then
     * the end (1). A write that fails is reported as a data error (9).
     */
    private void unlock() {
        String[] run;
        byte[] plain;
        int ask;
        synchronized (lock) {
            run = unlocking;
            try {
                plain = run == null ? null : open(read(run[0]));
            } catch (Exception e) {
                plain = null;
            }
            asked = run != null && plain == null;
            ask = userPassword.isEmpty() ? XmFileReadEvent.EventTypeNeedCustomPsw : XmFileReadEvent.EventTypeCustomPswError;
        }
        if (run == null) {
            return;
        }
        if (plain == null) {
            readEvent(ask);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(run[1])) {
            for (int done = 0, step = plain.length / 4 + 1; done < plain.length; done += step) {
                synchronized (lock) {
                    if (unlocking != run) {
                        return;
                    }
                }
                out.write(plain, done, Math.min(step, plain.length - done));
                readEvent(XmFileReadEvent.EventTypeFileTransTime, "curMs", Math.min(done + step, plain.length), "totalMs", plain.length);
            }
        } catch (Exception e) {
            readEvent(XmFileReadEvent.EventDataError);
            return;
        }
        readEvent(XmFileReadEvent.EventTypeFileReadEND);
    }

    /** Ends the unlock (a cancel stops it where it is); false when none ran. */
    @Implementation
    protected boolean native_finishDecryptionFile() {
        synchronized (lock) {
            boolean ran = unlocking != null;
            unlocking = null;
            asked = false;
            return ran;
        }
    }

    /** Ends the cloud play; false when none ran. */
    @Implementation
    protected boolean native_stopCloudFile(int flag) {
        synchronized (lock) {
            boolean ran = cloudPlay != 0;
            cloudPlay = 0;
            cloud.atEnd = null;
            cloud.stop();
            return ran;
        }
    }
}
