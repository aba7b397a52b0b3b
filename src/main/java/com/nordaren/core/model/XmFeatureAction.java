package com.nordaren.core.model;

/**
 * Feature flags; if ordinal() or a saved position is used, adding items anywhere other than the
 * end shifts the numbers of the later items.
 */
public enum XmFeatureAction {
    // 配置调节
    Feature_brightness,
    // 码流切换
    Feature_switchstream,
    // 实时播放
    Feature_realplay,
    // 回放播放
    Feature_playback,
    // 对讲
    Feature_intercom,
    // 多语言配置
    Feature_langConfig,
    // 宗配置
    Feature_zongConfig,

    // 360 全景
    Feature_360union,
    // perspective--Get
    Feature_perspectGet,
    Feature_perspectLookup,
    // 底镜
    Feature_perspectOverlooking,
    Feature_perspectSidelook,
    // 标定
    Feature_calibrate,
    // 红外
    Feature_PIR,
    // 轨迹
    Feature_PTZTrack,
    // 守卫
    Feature_PTZGuard,
    // 智能消防
    Feature_FireSmart,

    //新轨迹
    Feature_PTZTrack_new,
    //垂直红外
    Feature_PIR_V,
    //智能灯效果取消
    Feature_Lamp_D,

    // 屏幕横置、竖置
    Feature_Vertical_Screen_H,
    /**
     * Names are matched exactly by valueOf, so the mixed FEATURE_ and Feature_ prefixes must stay
     * as they are.
     */
    Feature_Brightness_A,
    //灯自动模式
    FEATURE_LAMP_AUTO_MODE,
    //支持镜头电子变倍功能
    FEATURE_Zoom_Camera,
    //支持摇头机
    FEATURE_Lens_Rotate_Camera,
	//支持4G_Camera
    FEATURE_4G_Camera,

}
