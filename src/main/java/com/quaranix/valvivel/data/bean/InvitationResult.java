/*
 * Holds one invited user: display name, login name and registration time. createAt is a
 * java.util.Date, so the JSON converter in use has to map the server's time value onto it.
 */
package com.quaranix.valvivel.data.bean;

import java.util.Date;

/**
 * A user who registered with this user's invite code ("invite::result").
 */
public class InvitationResult {
    private String nickname;
    private String username;
    private Date createAt;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }
}
