// Stand-in for ShareSDK (QQ / WeChat sign-in), kept in stubs/: the sign-in services can't be had. Hands out
// one stand-in Platform per name for the life of the process.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    private ShareSDK() {
    }

    /** The same Platform each time for a name. */
    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(PLATFORMS.size() + 1, name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
