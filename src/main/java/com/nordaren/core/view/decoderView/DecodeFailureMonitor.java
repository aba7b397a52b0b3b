/*
 * Decides when hardware decoding has failed for a frame size and reports that size through
 * DecodeFailureListener. beginInit sets the current size and restarts a repeating timer, and
 * frame, input-error and output-error reports then update counters for that size. Failure is
 * reported in four cases: four init failures for one size, 100 input errors or 100 output errors,
 * or a timer run after at least two frames were decoded. clear resets the counters and the size
 * between sessions.
 */
package com.nordaren.core.view.decoderView;

import java.util.ArrayList;
import java.util.List;

import com.nordaren.utils.LogUtil;
import com.nordaren.utils.timer.RepeatTimer;

public class DecodeFailureMonitor implements FrameOutputCallback {

    /**
     * On each run the task reports failure for the current size only when at least two frames of
     * that size were decoded since the last clear; exceptions, such as a null size after clear,
     * are printed and dropped.
     */
    private RepeatTimer timer = new RepeatTimer(true) {
        @Override
        public void doInTask() {
            LogUtil.log("HardDecodeErr","=====mDecoderTimer======doInTask:" + decodedCount + " MinFrameCount 2");
            try{
                //没有解码成功过，肯定不是解码问题。
                if(decodedCount >= 2){
                    LogUtil.log("HardDecodeErr","XmTimer　onDecodeFailure wid:"+size.width+" hei:"+size.height);
                    listener.onDecodeFailure(size.width, size.height);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    DecodeFailureListener listener;

    /**
     * Holds one init-failure count per width and height; clear does not empty this list, so the
     * counts keep growing across sessions.
     */
    private List<FailureRecord> records = new ArrayList<FailureRecord>();
    private FrameSize size;
    private int inputErrors;
    private int decodedCount;
    private int outputErrors;

    DecodeFailureMonitor(DecodeFailureListener listener){
        this.listener = listener;
    }

    /**
     * Finds or creates the record for this size and increments its count, so the fourth failure
     * at, say, 1280x720 stops the timer and reports, and each later failure at that size reports
     * again.
     */
    public void reportInitFailure(int width, int height){
        FailureRecord record = null;
        for(FailureRecord r : records){
            if(r.size.width == width && r.size.height == height){
                record = r;
                record.count++;
                break;
            }
        }
        if(record == null){
            record = new FailureRecord();
            record.count++;
            record.size = new FrameSize();
            record.size.width = width;
            record.size.height = height;
            records.add(record);
        }
        if(record.count >= 4){
            timer.stop();
            LogUtil.log("HardDecodeErr","InitCoderErr　onDecodeFailure wid:"+width+" hei:"+height);
            listener.onDecodeFailure(width, height);
        }
    }

    public void beginInit(int width, int height) {
        size = new FrameSize();
        size.width = width;
        size.height = height;
        timer.stop();
        // Stopping before starting restarts the timer for the new size even if it was already
        // running.
        timer.start(15000L);
        LogUtil.log("HardDecodeErr","=====InitCodeSuc======wid:"+width+" hei:"+height);
    }

    private int retryCount = 0;
    public void resetRetry() {
        retryCount = 0;
        timer.stop();
    }

    public void clear() {
        timer.stop();
        size = null;
        inputErrors = 0;
        decodedCount = 0;
        outputErrors = 0;
    }

    public void onFrameDecoded(int width, int height) {
        try{
            // After clear the size is null, so this throws and the catch drops the frame uncounted
            // until beginInit sets a size again.
            if(width == size.width && height == size.height) {
                decodedCount++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void onInputError(int width, int height){
        LogUtil.log("HardDecodeErr","======inputCoderErr=======wid:"+width+" hei:"+height+" "+size.width+" "+size.height);
        try{
            // Errors for any size other than the current one are not counted.
            if(width != size.width || height != size.height) return;

            inputErrors++;
            if(inputErrors >= 100){
                timer.stop();
                LogUtil.log("HardDecodeErr","inputCoderErr　onDecodeFailure wid:"+size.width+" hei:"+size.height);
                listener.onDecodeFailure(width, height);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onOutputError() {
        LogUtil.log("HardDecodeErr","========outputCoderErr=======");
        try{
            // Output errors are counted without a size check, and the counter is not reset here,
            // so every error from the 100th on reports again.
            outputErrors++;
            if(outputErrors >= 100) {
                timer.stop();
                LogUtil.log("HardDecodeErr","outputCoderErr　onDecodeFailure wid:"+size.width+" hei:"+size.height);
                listener.onDecodeFailure(size.width, size.height);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    class FrameSize{
        int width;
        int height;
    }

    class FailureRecord {
        FrameSize size;
        int count;
    }
}
