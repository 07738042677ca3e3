/*
 * Stand-in for a ShareSDK platform (the sharing service is not rebuilt, see README): share() hands
 * the composed text, title, link and image path on to Android's own share (an ACTION_SEND
 * chooser) and then reports completion to the listener.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class Platform {
    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams sp) {
        StringBuilder text = new StringBuilder(String.valueOf(sp.text));
        if (sp.url != null) text.append('\n').append(sp.url);
        if (sp.imagePath != null) text.append('\n').append(sp.imagePath);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString())
                .putExtra(Intent.EXTRA_SUBJECT, sp.title);
        // started from any context (the share dialog's or the application's)
        context.startActivity(Intent.createChooser(send, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) listener.onComplete(this, 9 /* share */, new HashMap<String, Object>());
    }

    /** What is shared; each platform's own ShareParams extends this. */
    public static class ShareParams {
        String text, imagePath, url, title;

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setShareType(int shareType) {
        }
    }
}
