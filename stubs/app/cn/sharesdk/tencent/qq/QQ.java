// Stand-in for ShareSDK's QQ platform, kept in stubs/: the sign-in service can't be had; only its name is used.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
