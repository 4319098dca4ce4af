/*
 * Stand-in for Hyphenate's EaseUI (chat UI kit, not served here).
 * Only the members the app calls: getInstance() and init(); there is no chat UI to set up here.
 */
package com.hyphenate.easeui;

import android.content.Context;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, Object options) {
        return true;
    }
}
