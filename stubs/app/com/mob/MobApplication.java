/*
 * Stand-in for MobSDK's MobApplication (not served by any registry here).
 * The app's Application extends it; MobSDK has nothing to set up on this machine.
 */
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}
