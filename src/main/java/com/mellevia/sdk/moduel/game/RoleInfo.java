package com.mellevia.sdk.moduel.game;

/**
 * 游戏角色信息，由游戏传入（enterGame / updateLevel），随请求上报。
 * All values are kept as text, as the request parameters send them.
 */
public class RoleInfo {
    // 服务器ID
    public String serverID;
    // 服务器名
    public String serverName;
    // 角色ID
    public String roleId;
    // 角色名
    public String roleName;
    // 角色等级
    public String roleLevel;
    // 钻石数
    public String diamonds;
    // 充值金额
    public String amount;
    // 战力
    public String power;
    // 在线时长
    public String online;
    // 扩展信息
    public String ext;
}
