/*
 * Stand-in for ShareSDK's QQ platform (sharing SDK, not served here): its name for ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
