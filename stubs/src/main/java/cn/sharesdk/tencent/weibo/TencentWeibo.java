package cn.sharesdk.tencent.weibo;

/**
 * Stand-in for ShareSDK's Tencent Weibo platform: its name, for OnekeyShare.setPlatform.
 */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
