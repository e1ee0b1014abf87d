// Stand-in for the GREE platform SDK's sign-in (not rebuilt): it signs in only the account that a test's or a
// run's own call to allow gives it, and answers cancel when none was given.
package net.gree.asdk.api.auth;

import android.app.Activity;

import net.gree.asdk.api.GreePlatform;
import net.gree.asdk.api.GreeUser;

public class Authorizer {
	public interface AuthorizeListener {
		void onAuthorized();
		void onCancel();
		void onError();
	}

	public interface LogoutListener {
		void onLogout();
		void onCancel();
		void onError();
	}

	public interface UpdatedLocalUserListener {
		void onUpdateLocalUser();
	}

	private static GreeUser account;
	private static String token;
	private static String secret;
	private static boolean authorized;

	public static void allow(GreeUser user, String accessToken, String accessTokenSecret) {
		account = user;
		token = accessToken;
		secret = accessTokenSecret;
	}

	public static boolean isAuthorized() {
		return authorized;
	}

	/**
	 * Answers at once on the calling thread with no screen, unlike the GREE SDK, which shows its
	 * sign-in UI.
	 */
	public static void authorize(Activity activity, AuthorizeListener listener) {
		if (account == null) {
			listener.onCancel();
			return;
		}
		authorized = true;
		GreePlatform.setLocalUser(account);
		listener.onAuthorized();
	}

	public static String getOAuthAccessToken() {
		return authorized ? token : null;
	}

	public static String getOAuthAccessTokenSecret() {
		return authorized ? secret : null;
	}

	public static void logout(Activity activity, LogoutListener logoutListener, AuthorizeListener authorizeListener,
			UpdatedLocalUserListener updatedLocalUserListener) {
		authorized = false;
		GreePlatform.setLocalUser(null);
		logoutListener.onLogout();
	}
}
