package com.pelrelio.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The host's stand-in for one part of the platform's MediaMetadataRetriever that Robolectric's own
 * shadow answers only with frames a test registered: a video's frame. The native stand-in's
 * recordings (NativePlaySession) are JPEG pictures one after another, so a file that starts with a
 * JPEG gives that picture; any other file gives none, as one that is no video. Everything else is
 * Robolectric's.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowVideoFrameRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap registered = super.getFrameAtTime(timeUs, option);
        if (registered != null || path == null) {
            return registered;
        }
        try (InputStream in = new FileInputStream(path)) {
            return in.read() == 0xff && in.read() == 0xd8 ? BitmapFactory.decodeFile(path) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
