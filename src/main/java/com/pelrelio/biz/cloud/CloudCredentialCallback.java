/*
 * Single-method callback that hands back an XmCloudCredentialInfo once one is obtained.
 */
package com.pelrelio.biz.cloud;

import com.nordaren.core.model.XmCloudCredentialInfo;

public interface CloudCredentialCallback {
    void onCredential(XmCloudCredentialInfo credentialInfo);
}
