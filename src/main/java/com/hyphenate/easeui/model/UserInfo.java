/*
 * Serializable holder for nickname, avtor, easemob, userId and petAvtor. Each is a private field
 * with a plain getter and setter that assign or return it unchanged.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String nickname;
    private String avtor;
    private String easemob;
    /**
     * userId is 0 until set, so an unset id looks the same as 0, while the String fields stay
     * null.
     */
    private int userId;
    private String petAvtor;


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvtor() {
        return avtor;
    }

    public void setAvtor(String avtor) {
        this.avtor = avtor;
    }

    public String getEasemob() {
        return easemob;
    }

    public void setEasemob(String easemob) {
        this.easemob = easemob;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPetAvtor() {
        return petAvtor;
    }

    public void setPetAvtor(String petAvtor) {
        this.petAvtor = petAvtor;
    }


}
