/*
 * Plain public fields; setRoleInfo copies each into JSON under its own name.
 */
package com.lannorio.sdk;

/**
 * The game role that setRoleInfo reports.
 */
public class RoleInfo {
    public String serverId;
    public String serverName;
    public String serverType;
    public String roleName;
    public String roleId;
    public int level;
    public int vipLevel;
}
