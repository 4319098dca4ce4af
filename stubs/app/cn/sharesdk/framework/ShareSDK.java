/*
 * Stand-in for ShareSDK's entry point (sharing SDK, not served here): hands out the platform of a name.
 */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
