/*
 * Reports plain success, or a CloudDeleteError value that describes the outcome.
 */
package com.pelrelio.biz.cloud;

public interface CloudResultCallback {
    void onSuccess();
    void onResult(CloudDeleteError result);
}
