// Stand-in for ShareSDK (QQ / WeChat sign-in), kept in stubs/: the sign-in services can't be had, so the
// signed-in account is whatever was put here with putUserData.
package cn.sharesdk.framework;

public class PlatformDb {
    private volatile String userId;
    private volatile String userName;
    private volatile String userIcon;

    /** Puts the account that the next authorize() signs in with; a null id means no account. */
    public void putUserData(String userId, String userName, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
