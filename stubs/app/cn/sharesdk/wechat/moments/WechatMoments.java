/*
 * Stand-in for ShareSDK's WechatMoments platform (sharing SDK, not served here): its name for ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
