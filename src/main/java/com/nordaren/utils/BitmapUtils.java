/*
 * Turns image and video files into bitmaps and writes bitmaps back out as JPEG or as BMP. The
 * image readers first decode only the bounds, so checking the size costs no pixel memory.
 * getThumbnail tries a scaled-down image decode and falls back to a video frame when that yields
 * null. The writers open the file themselves and close it in a finally block, reporting failure as
 * false.
 */
package com.nordaren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding, thumbnails and saving of captures and media.
 */
public class BitmapUtils {

    /**
     * Quality on the 0 to 100 scale of Bitmap.compress, used by saveAsJpeg and so also by
     * saveBitmap.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Decodes the image scaled down by the largest power of two that keeps it at least
     * reqWidth x reqHeight; null if the file is not an image.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 4000x3000 with 1000x1000 requested gives sample 2, because 2000x1500 still fits
        // and 1000x750 would be too short.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Height divided by width of the image, or -1 if it cannot be read.
     */
    public static float getImageAspectRatio(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that does not decode as an image leaves these bounds non-positive, which is the
        // -1 case.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return -1f;
        }
        return (float) options.outHeight / options.outWidth;
    }

    /**
     * A first frame of a video file or stream URL, or null.
     */
    public static Bitmap getVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Release runs on success and failure alike; an error while releasing is dropped so
            // the frame or null already chosen is still returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A thumbnail of a media file: the picture itself scaled down, or a video's first frame.
     */
    public static Bitmap getThumbnail(String path) {
        // A 256x256 request keeps each side of a picture at 256 or more unless the source is
        // smaller.
        Bitmap bm = decodeSampledBitmap(path, 256, 256);
        return bm != null ? bm : getVideoFrame(path);
    }

    public static boolean saveAsJpeg(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            // The buffered bytes reach the file when close in the finally block flushes them.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveAsJpeg(bitmap, path);
    }

    /**
     * Writes an uncompressed 24-bit BMP file.
     */
    public static boolean saveAsBmp(Bitmap bitmap, String path) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Each BMP row is padded to a multiple of four bytes: a width of 5 gives 15 bytes, rounded
        // up to 16.
        int rowSize = (w * 3 + 3) & ~3;
        int imageSize = rowSize * h;
        // 54 bytes are the 14-byte file header plus the 40-byte info header, followed by the pixel
        // rows.
        byte[] file = new byte[54 + imageSize];
        putShort(file, 0, 0x4d42);
        putInt(file, 2, file.length);
        putInt(file, 10, 54);
        putInt(file, 14, 40);
        putInt(file, 18, w);
        putInt(file, 22, h);
        putShort(file, 26, 1);
        putShort(file, 28, 24);
        putInt(file, 34, imageSize);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            // A positive height in the header means rows are stored bottom-up, so file row y takes
            // bitmap row h-1-y.
            bitmap.getPixels(row, 0, w, 0, h - 1 - y, w, 1);
            int p = 54 + y * rowSize;
            for (int x = 0; x < w; x++) {
                // The low byte of an ARGB int is blue, so the bytes go out blue, green, red as BMP
                // expects; alpha is dropped.
                file[p++] = (byte) row[x];
                file[p++] = (byte) (row[x] >> 8);
                file[p++] = (byte) (row[x] >> 16);
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * A gray copy of the bitmap; the source is left as it is.
     */
    public static Bitmap toGrayscale(Bitmap src) {
        Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every pixel to its luminance while keeping alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(src, 0, 0, paint);
        return gray;
    }

    /**
     * BMP fields are little-endian, so the low byte comes first.
     */
    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static void putInt(byte[] b, int off, int v) {
        putShort(b, off, v);
        // An int is written as two shorts, the low half first.
        putShort(b, off + 2, v >> 16);
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
