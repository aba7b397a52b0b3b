package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.nordaren.utils.Logger2;

import java.nio.ByteBuffer;

/**
 * Uploads pictures into GL textures that the native renderer owns (it hands out the ids), on the
 * GL thread. A picture that does not decode leaves the texture as it was.
 */
public class GlUtils {

    /**
     * Drains and logs every pending GL error, tagged with the operation just done.
     */
    public static void checkGlError(String op) {
        int error;
        // glGetError returns one flag per call, so the loop drains them all. Otherwise a stale
        // error would be logged against the next operation.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Logger2.info("GlUtils", op + ": glError " + error);
        }
    }

    public static void loadResourceTexture(Context context, int textureId, int resId) {
        // decodeResource yields null for a resource that does not decode, and uploadAndRecycle
        // then leaves the texture as it was.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        uploadAndRecycle(textureId, bitmap);
    }

    public static void loadPathTexture(Context context, int textureId, String path) {
        uploadAndRecycle(textureId, BitmapFactory.decodeFile(path));
    }

    /**
     * data holds an encoded picture (JPEG from the stream).
     */
    public static void loadDataTexture(Context context, int textureId, byte[] data) {
        // data must not be null, because its length is read before decoding.
        uploadAndRecycle(textureId, BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    /**
     * The caller keeps the bitmap: it is not recycled here.
     */
    public static void loadBitmapTexture(int textureId, Bitmap bitmap) {
        // A recycled bitmap cannot be uploaded, so null and recycled are both skipped.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bindTexture(textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("loadBitmapTexture");
    }

    /**
     * Replaces the texture's content by one transparent pixel.
     */
    public static void clearTexture(int textureId) {
        bindTexture(textureId);
        // A 1x1 RGBA upload from a fresh four-byte buffer, which is zero-filled, makes one fully
        // transparent pixel.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 1, 1, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.allocateDirect(4));
        checkGlError("clearTexture");
    }

    private static void uploadAndRecycle(int textureId, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        loadBitmapTexture(textureId, bitmap);
        // Recycled only after the upload; these bitmaps were decoded here, so no caller holds
        // them.
        bitmap.recycle();
    }

    private static void bindTexture(int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 samples a non power of two texture only with clamp to edge and a non-mipmap
        // filter, both set here.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
