package com.nordaren.core.sysInterface;

/**
 * Account registration, verification-code and password operations.
 */
public interface IXmAccountManager {
    /**
     * 获取注册验证码
     *
     * @param accountId  要注册的帐号
     * @param onListener 请求事件回调
     * @return 操作成功返回true
     */
    boolean xmGetVerifycode(String accountId, OnXmSimpleListener onListener);

    /**
     * 用验证码和帐号，密码注册帐号
     *
     * @param accountId  要注册的帐号
     * @param pwd        要注册的密码
     * @param vcode      验证码
     * @param onListener 请求事件回调
     * @return 如果传入的参数不合法，返回false，请求发无误，返回true
     */
    boolean xmRegisterAccount(String accountId, String pwd, String vcode, OnXmSimpleListener onListener);


    /**
     * @param accountId 帐号
     * @param vcode 验证码
     * @param onCheckVerifyCodeListener
     * @return 检测是否合法的验证码，成功后将返回帐号和可用的密码。
     */
    boolean xmCheckVerifyCode(String accountId, String vcode, OnCheckVerifyCodeListener onCheckVerifyCodeListener);

    /**
     * @param accountId 帐号
     * @param vcode
     * @return 用accountId,verifycode校验验证码有效性
     * 0:验证码返回成功;
     * 1：无法校验
     * 2：验证码是有效的;
     * <0:验证码校验失败;
     * 185：验证码错误
     * 186：验证码过期
     */
    int xmCheckVerifyCode(String accountId, String vcode);

    /**
     * 用已登录帐号，旧密码和新密码重置密码
     * @param accountId  当前已登录的帐号
     * @param oldPwd     旧密码
     * @param newPwd     新密码
     * @param onListener 请求事件回调
     * @return 如果传入的参数不合法，返回false，请求发无误，返回true
     */
    boolean xmResetPswByOldPsw(String accountId, String oldPwd, String newPwd,
                               OnXmSimpleListener onListener);


    /**
     * 用手机验证码或邮箱验证码重置密码
     *
     * @param accountId  要注册的帐号
     * @param vcode      验证码
     * @param newPwd     新密码
     * @param onListener 请求事件回调
     * @return 如果传入的参数不合法，返回false，请求发无误，返回true
     */
    boolean xmResetPswByVerifycode(String accountId, String vcode, String newPwd,
                                   OnXmSimpleListener onListener);

    /**
     * 验证帐号是否存在
     *
     * @param accountId 要注册的帐号
     * @return 如果帐号不合法，返回false，请求发无误，返回true
     */
    boolean xmCheckAccountExist(String accountId, OnXmListener<Boolean> l);

    /**
     * Sets the listener that receives verification-code time-limit events.
     */
    void setOnVerifyCodeTimeLimitListener(OnXmVerifyCodeTimeLimitListener l);
}
