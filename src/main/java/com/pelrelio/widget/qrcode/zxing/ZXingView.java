/*
 * Decodes barcodes from camera preview frames for the QRCodeView scanner. Each frame's luminance
 * bytes are cropped to the scan box when one is given, binarized and passed to one
 * MultiFormatReader set up with ZXingHints. The decoded text is returned, or null when nothing is
 * found, and the reader is reset after every attempt.
 */
package com.pelrelio.widget.qrcode.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.pelrelio.widget.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    /**
     * Created once per view and reused for every frame; decodeWithState keeps the format readers
     * chosen by setHints, so initReader must run before the first frame.
     */
    private MultiFormatReader reader;

    public ZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initReader();
    }

    private void initReader() {
        reader = new MultiFormatReader();
        reader.setHints(ZXingHints.hints);
    }


    /**
     * A non-null scan rect limits decoding to rect.width() by rect.height() pixels starting at
     * (rect.left, rect.top), and a null rect decodes the whole frame. Any failure is printed and
     * yields null, including the exception ZXing throws when it finds no code.
     */
    @Override
    public String decodeByteData(byte[] data, int width, int height, boolean isRetry) {
        String result = null;
        Result rawResult = null;
        try {
            Rect rect = scanBoxView.getScanRect(height);
            PlanarYUVLuminanceSource source = null;
            if (rect != null) {
                // If the rect runs past the frame, this constructor throws and the catch below
                // turns that into a null result.
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
            } else {
                source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            }
            // HybridBinarizer thresholds each local block on its own, which copes with uneven
            // lighting across the frame.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
            rawResult = reader.decodeWithState(binaryBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so no state from one frame carries into the next.
            reader.reset();
        }

        if (rawResult != null) {//有识别结果
            result = rawResult.getText();
        }
        return result;
    }
}
