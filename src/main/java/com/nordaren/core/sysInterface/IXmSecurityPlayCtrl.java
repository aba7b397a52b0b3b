package com.nordaren.core.sysInterface;

/**
 * Base interface of IXmPTZPlayCtrl holding playback credentials. The owner or sharer account and
 * the verification password are set here before playing. Per the return docs, a false result can
 * only mean an invalid parameter.
 */
public interface IXmSecurityPlayCtrl {

    /**
     * 设置播放时所用的用户名
     *      <1> 设备的主人身
     *      <2> 设备分享者的账号
     *
     * @param owner
     * @param accountName
     * @return true 代表设置成功; false 代表设备失败，失败的原因在当前版本内只能为设置的参数不合理一种
     */
    boolean setOwnerAccount(int owner, String accountName);
    /**
     * 设置播放时所用的验证密码
     *      <1> 设备的主人身
     *      <2> 设备分享者的账号
     *
     * @param securityPwd
     * @return true 代表设置成功; false 代表设备失败，失败的原因在当前版本内只能为设置的参数不合理一种
     */
    boolean setSecurityPsw(String securityPwd);

    /**
     * 清楚用户账号和密码
     */
    void clearSecurityPsw();

}
