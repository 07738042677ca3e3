/* Stand-in for ShareSDK's share-result callback (the sharing service is not rebuilt, see README). */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onError(Platform platform, int action, Throwable t);

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onCancel(Platform platform, int action);
}
