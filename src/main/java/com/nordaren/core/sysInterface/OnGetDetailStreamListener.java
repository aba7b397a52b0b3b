/*
 * Extends OnGetStreamListener with a callback that adds width, height and stream count.
 */
package com.nordaren.core.sysInterface;

public interface OnGetDetailStreamListener extends OnGetStreamListener {
    void onGetDetailStream(int width, int height, int streamCount);
}
