package com.privano.ch.weibo;

import android.os.Bundle;

/**
 * Result of a Weibo sign-in in SignOAuthView.
 */
public interface OAuthListener {
	/** The token fields, with "type" 1 (Sina) or 2 (Tencent). */
	public void onComplete(Bundle values);

	/** The user declined: the redirect came back without a code. */
	public void onCancel();

	/** The page or the token request failed. */
	public void onError(int nErrorCode, String strErrMsg);
}
