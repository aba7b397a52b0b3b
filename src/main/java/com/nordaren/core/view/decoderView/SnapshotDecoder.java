/*
 * StreamFilter that also produces a Bitmap from an XmPlayStreamInfo through snapshot.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmSysDataDef;

public interface SnapshotDecoder extends StreamFilter{
    Bitmap snapshot(XmSysDataDef.XmPlayStreamInfo info);
}
