package com.nordaren.core.model;

/**
 * AP 模式下从设备读取的参数（MAC、设备类型）
 */
public class XmDevParamsFromAp {
}
