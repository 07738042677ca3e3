/* Stand-in for the ShareSDK sharing service (not rebuilt, see README). */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    /** The named platform (SinaWeibo.NAME, QQ.NAME ...); all of them share through Android's own share. */
    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
