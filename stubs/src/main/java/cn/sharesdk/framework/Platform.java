package cn.sharesdk.framework;

/**
 * Stand-in for a ShareSDK platform (Tencent Weibo, WeChat Moments...): just its name, as handed to
 * a PlatformActionListener.
 */
public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
