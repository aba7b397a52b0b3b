package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;

/**
 * A device was found by LAN search.
 */
public interface IXmOnLanSearchDevListener {
    /**
     * Called for each device a LAN search finds.
     */
    void onSearchedLanDev(XmDevice device);
}
