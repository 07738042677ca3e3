/* Stand-in for ShareSDK's TencentWeibo platform (the sharing service is not rebuilt, see README): its name and share parameters. */
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";

    public static class ShareParams extends Platform.ShareParams {
    }
}
