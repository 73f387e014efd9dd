// Stand-in for ShareSDK's WeChat platform, kept in stubs/: the sign-in service can't be had; only its name is used.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
