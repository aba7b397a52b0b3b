package com.nordaren.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone for two-way talk: 8 kHz mono 16-bit PCM, read in the chunks that have
 * arrived since the last read. getRecordState reports -2 when recording could not start, which
 * on a phone means the record permission is missing.
 */
public class AudioTalkRecorder {
    /**
     * STATE_NO_PERMISSION (-2) is also set for any failed start, not only a refused permission.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_NO_PERMISSION = -2;

    private static final int SAMPLE_RATE = 8000;

    private AudioRecord audioRecord;
    private byte[] buffer;
    private int recordState = STATE_STOPPED;
    private int volume = 0;

    public synchronized void startRecord() {
        if (recordState == STATE_RECORDING) {
            return;
        }
        // getMinBufferSize can return a negative error code. The max with 16000 bytes (8000
        // samples × 2 bytes, one second) still gives a usable size.
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer holds at least a second, so the 25 ms send loop never lets it overflow.
        int size = Math.max(minSize, SAMPLE_RATE * 2);
        try {
            // A recorder kept by stopRecord is reused. buffer is sized only together with a new
            // recorder, so the two always match.
            if (audioRecord == null) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                buffer = new byte[size];
            }
            // release drops the broken recorder, so the next startRecord builds a fresh one.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                release();
                recordState = STATE_NO_PERMISSION;
                return;
            }
            audioRecord.startRecording();
            // Without the permission the recorder stays stopped instead of throwing.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                release();
                recordState = STATE_NO_PERMISSION;
                return;
            }
            recordState = STATE_RECORDING;
        } catch (Exception e) {
            e.printStackTrace();
            release();
            recordState = STATE_NO_PERMISSION;
        }
    }

    public synchronized int getRecordState() {
        return recordState;
    }

    /**
     * Returns the audio recorded since the last call, or null when there is none or recording is
     * not running. Also updates the volume.
     */
    public synchronized byte[] readData() {
        if (recordState != STATE_RECORDING || audioRecord == null) {
            return null;
        }
        // Non-blocking: returns only what has queued, 0 when nothing has, and a negative code on
        // error. Both give null below.
        int len = audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
        if (len <= 0) {
            return null;
        }
        // The copy lets callers keep their chunk while buffer is overwritten by the next read.
        byte[] data = new byte[len];
        System.arraycopy(buffer, 0, data, 0, len);
        volume = calculateVolume(data);
        return data;
    }

    /**
     * Volume of the last chunk read, in dB of its mean square (0 for silence, about 90 at full
     * scale).
     */
    public synchronized int getVolume() {
        return volume;
    }

    public synchronized void stopRecord() {
        // The recorder stays allocated so the next startRecord can reuse it.
        if (audioRecord != null && recordState == STATE_RECORDING) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any state, including -2, becomes stopped, so a later startRecord tries again.
        recordState = STATE_STOPPED;
        volume = 0;
    }

    public synchronized void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        // -2 survives release, so getRecordState still reports the failure.
        if (recordState == STATE_RECORDING) {
            recordState = STATE_STOPPED;
        }
    }

    static int calculateVolume(byte[] pcm) {
        // Two bytes per sample. An odd trailing byte is ignored.
        int samples = pcm.length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            // Little-endian: the low byte is masked and the high byte keeps its sign, e.g. 0x00,
            // 0x80 gives -32768.
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            // 32768² is 2^30, so the int product cannot overflow.
            sum += sample * sample;
        }
        double mean = sum / samples;
        // Full scale: mean ≈ 1.07e9, 10·log10 ≈ 90.3, giving 90. A single sample of ±1 gives mean
        // 1 and so 0.
        return mean < 1 ? 0 : (int) (10 * Math.log10(mean));
    }
}
