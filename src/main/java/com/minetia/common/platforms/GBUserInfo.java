/*
 * Mutable holder of one user's profile, with every field null until set. GBPlatform.save() writes
 * the five strings and the platform type's enum name as JSON, and read() rebuilds a new instance
 * from that JSON.
 */
package com.minetia.common.platforms;

/**
 * One user: the member of the app's own account, or the user of a third-party platform.
 */
public class GBUserInfo {

    private String userId;
    private String userName;
    private String nickName;
    private String email;
    private String avatarURL;
    /**
     * Null when unknown; save() then leaves platformType out of the JSON.
     */
    private GBPlatform.PLATFORM_TYPE enPlatFormType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public GBPlatform.PLATFORM_TYPE getEnPlatFormType() {
        return enPlatFormType;
    }

    public void setEnPlatFormType(GBPlatform.PLATFORM_TYPE enPlatFormType) {
        this.enPlatFormType = enPlatFormType;
    }

    /**
     * Same value as setEnPlatFormType: the platform the user comes from.
     */
    public void setEnUserType(GBPlatform.PLATFORM_TYPE enUserType) {
        // Writes the same field as setEnPlatFormType, so whichever of the two runs last decides
        // what getEnPlatFormType returns.
        this.enPlatFormType = enUserType;
    }

    @Override
    public String toString() {
        // Unset fields print as the word null.
        return "GBUserInfo [userId=" + userId + ", userName=" + userName + ", nickName=" + nickName
                + ", email=" + email + ", avatarURL=" + avatarURL + ", platform=" + enPlatFormType + "]";
    }
}
