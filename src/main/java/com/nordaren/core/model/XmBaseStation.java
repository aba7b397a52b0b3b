/*
 * Pairs a base station camera id with the array of sub-devices attached to it.
 */
package com.nordaren.core.model;

public class XmBaseStation {
	public int cameraId;
	public XmBaseStationSubDevice[] subDevices;
}
