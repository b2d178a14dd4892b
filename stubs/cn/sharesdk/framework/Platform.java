/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform. share() keeps the params in
 * ShareSDK.SHARED and reports onComplete on the main thread; when the platform is marked not
 * installed nothing is kept and onError is reported instead.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    /**
     * Whether the platform's client app is installed (see ShareSDK.setInstalled).
     */
    public boolean isClientValid() {
        // Counts as installed unless ShareSDK.setInstalled says otherwise; the real ShareSDK
        // checks the device for the client app.
        return ShareSDK.isInstalled(name);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final boolean installed = ShareSDK.isInstalled(name);
        if (installed) {
            HashMap<String, Object> record = new HashMap<String, Object>(params.params);
            record.put("platform", name);
            ShareSDK.SHARED.add(record);
        }
        final PlatformActionListener l = listener;
        if (l == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installed)
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                else
                    l.onError(Platform.this, ACTION_SHARE, new IllegalStateException(name + " client is not installed"));
            }
        });
    }

    /**
     * What to share; each value is kept under its field name (title, text, site, imagePath,
     * imageUrl, url, titleUrl, shareType).
     */
    public static class ShareParams {
        final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }
    }
}
