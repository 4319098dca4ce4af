/*
 * Stand-in for ShareSDK's QZone platform (sharing SDK, not served here): its name for ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
