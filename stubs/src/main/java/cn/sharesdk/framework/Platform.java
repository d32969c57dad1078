/*
 * Stand-in for a ShareSDK platform (Tencent Weibo, WeChat Moments...), as handed to a
 * PlatformActionListener; the app reads nothing from it.
 */
package cn.sharesdk.framework;

public class Platform {
}
