/*
 * Stand-in for ShareSDK's Platform (sharing SDK, not served here). Sharing goes through the
 * sharing apps (QQ, WeChat), and none is installed on this machine: share() reports an error to
 * the listener, on the main thread.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Platform {
    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, 0, new IllegalStateException(name + " is not installed"));
                }
            }
        });
    }

    /** What is shared; nothing can be sent, so nothing of it is kept. */
    public static class ShareParams {
        public void setShareType(int shareType) {
        }

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setUrl(String url) {
        }

        public void setImageData(Bitmap imageData) {
        }
    }
}
