/*
 * An immutable record of one role: the constructor takes all five values as strings and only
 * getters read them.
 */
package com.priredex.sdkproxy.entity;

/** The game's role, as the game reports it. */
public class RoleEntity {
    private String roleid;
    private String rolename;
    /**
     * A string, not a number, so the value is passed on exactly as the game gave it.
     */
    private String level;
    private String serverid;
    private String servername;

    public RoleEntity(String roleid, String rolename, String level, String serverid, String servername) {
        this.roleid = roleid;
        this.rolename = rolename;
        this.level = level;
        this.serverid = serverid;
        this.servername = servername;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getLevel() {
        return level;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }
}
