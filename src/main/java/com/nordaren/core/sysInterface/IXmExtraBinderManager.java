/*
 * Found devices go to the added search listeners. The begin and end calls each take an
 * OnXmSimpleListener for their own result, and xmIsLanSearching reports whether a search runs.
 */
package com.nordaren.core.sysInterface;

import android.content.Context;

/**
 * Search for devices in the LAN.
 */
public interface IXmExtraBinderManager {
    boolean xmAddLanSearchListener(IXmOnLanSearchDevListener listener);

    boolean xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener);

    boolean xmBeginSearchDevInLan_withIP(Context c, String[] toAddrs, OnXmSimpleListener listener);

    boolean xmBeginSearchDevInLan(Context c, OnXmSimpleListener listener);

    boolean xmIsLanSearching();

    boolean xmEndSearchDev(OnXmSimpleListener listener);
}
