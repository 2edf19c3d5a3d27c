/*
 * Holds the signed-in user's details as text. The id, auth id and login type are fixed at
 * construction, while name, email and mobile have setters so they can change in place.
 */
package app.core.entity;

/**
 * The logged-in user. loginType is "normal" for an email login.
 */
public class UserInfo {

    /**
     * authId is kept as given; nothing here checks it against loginType.
     */
    private String id, name, email, mobile, authId, loginType;

    public UserInfo(String id, String name, String email, String mobile, String authId, String loginType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.authId = authId;
        this.loginType = loginType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAuthId() {
        return authId;
    }

    public String getLoginType() {
        return loginType;
    }
}
