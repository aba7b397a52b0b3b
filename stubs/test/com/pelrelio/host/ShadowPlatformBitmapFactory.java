package com.pelrelio.host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The host's stand-in for one part of the platform's BitmapFactory that Robolectric's own shadow
 * answers otherwise: on Android, decodeResource returns null when the resource cannot be opened as
 * a picture (a colour, say: "If the exception happened on open, bm will be null"), where
 * Robolectric's shadow throws Resources.NotFoundException. Everything else is Robolectric's.
 */
@Implements(BitmapFactory.class)
public class ShadowPlatformBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        try {
            return ShadowBitmapFactory.decodeResource(res, id, options);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
