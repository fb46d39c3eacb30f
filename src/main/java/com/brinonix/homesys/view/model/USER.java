package com.brinonix.homesys.view.model;

/**
 * One sub-user of the account, as listed by GET appMain ("subusers" entries): the fields are
 * kept as the strings the server sends.
 */
public class USER {

    private String id;
    private String user_id;
    private String user_level;
    private String nickname;
    private String app_version;
    private String is_active;
    private String m_not_valid;
    private String sub_udid;

    public void setUser(String id, String user_id, String user_level, String nickname,
                        String app_version, String is_active, String m_not_valid, String sub_udid) {
        this.id = id;
        this.user_id = user_id;
        this.user_level = user_level;
        this.nickname = nickname;
        this.app_version = app_version;
        this.is_active = is_active;
        this.m_not_valid = m_not_valid;
        this.sub_udid = sub_udid;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * "0" for an inactive sub-user, "1" for an active one.
     */
    public String getIs_active() {
        return is_active;
    }

    public String getsub_udid() {
        return sub_udid;
    }
}
