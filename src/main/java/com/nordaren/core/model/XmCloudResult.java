/*
 * Pairs two XmCloudInformation notices, one under cloud and one under update. The no-argument
 * constructor sets neither, so either getter can return null.
 */
package com.nordaren.core.model;

public class XmCloudResult {

    private XmCloudInformation cloud;
    private XmCloudInformation update;

    public XmCloudResult() {
    }

    public XmCloudResult(XmCloudInformation cloud, XmCloudInformation update) {
        this.cloud = cloud;
        this.update = update;
    }

    public XmCloudInformation getCloud() {
        return cloud;
    }

    public void setCloud(XmCloudInformation cloud) {
        this.cloud = cloud;
    }

    public XmCloudInformation getUpdate() {
        return update;
    }

    public void setUpdate(XmCloudInformation update) {
        this.update = update;
    }

}
