/*
 * Callbacks for start, error with its XmErrInfo, stop, pause and resume.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;

public interface PlayEventListener {
    void onStart();
    void onError(XmErrInfo err);
    void onStop();
    void onPause();
    void onResume();
}
