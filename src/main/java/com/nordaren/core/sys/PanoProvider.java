/*
 * Declares one accessor returning an array of XmPanoEx entries.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmPanoEx;

public interface PanoProvider {
    XmPanoEx[] getPanos();
}
