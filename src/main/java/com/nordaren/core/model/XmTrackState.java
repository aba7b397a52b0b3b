package com.nordaren.core.model;

/**
 * 云台轨迹跟踪状态
 */
public class XmTrackState {
}
