/*
 * DecodeCallback that adds accept, a yes/no test on an XmPlayStreamInfo; Decoder, SnapshotDecoder
 * and TypedDecoder extend it.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.base.DecodeCallback;

public interface StreamFilter extends DecodeCallback {

    boolean accept(XmSysDataDef.XmPlayStreamInfo streamInfo);
}
