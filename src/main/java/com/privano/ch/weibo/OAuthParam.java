package com.privano.ch.weibo;

/**
 * Weibo sign-in addresses and app keys. SignOAuthView opens the authorize address, waits for the
 * redirect address (given to the authorize address URL-encoded) and posts the code to the
 * access-token address. The hosts and keys are placeholders (no real app registration); a run
 * routes the hosts to a local stand-in.
 */
public class OAuthParam {

	/** Sina Weibo (type 1) */
	public static String strSinaWbAppKey = "sina-app-key";
	public static String strSinaWbAppSecret = "sina-app-secret";
	public static String strSinaWbRedirectURL = "https://oauth.privano.example/weiboconnect/sina";
	public static String strSinaWbAuthorizeURL = "https://api.weibo.example/oauth2/authorize?client_id="
			+ strSinaWbAppKey + "&response_type=code&display=mobile"
			+ "&redirect_uri=https%3A%2F%2Foauth.privano.example%2Fweiboconnect%2Fsina";
	public static String strSinaWbAccessTokenURL = "https://api.weibo.example/oauth2/access_token";

	/** Tencent Weibo (type 2) */
	public static String strTecentWbAppKey = "tencent-app-key";
	public static String strTecentWbAppSecret = "tencent-app-secret";
	public static String strTecentWbRedirectURL = "https://oauth.privano.example/weiboconnect/tencent";
	public static String strTecentWbAuthorizeURL = "https://open.t.qq.example/cgi-bin/oauth2/authorize?client_id="
			+ strTecentWbAppKey + "&response_type=code&wap=2"
			+ "&redirect_uri=https%3A%2F%2Foauth.privano.example%2Fweiboconnect%2Ftencent";
	public static String strTecentWbAccessTokenURL = "https://open.t.qq.example/cgi-bin/oauth2/access_token";
}
