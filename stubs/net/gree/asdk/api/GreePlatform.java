// Stand-in for the GREE platform SDK (a sign-in and billing service, not rebuilt): it keeps the settings of
// res/xml/gree_platform_configuration and the signed-in user.
package net.gree.asdk.api;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GreePlatform {
	public static final Map<String, String> configuration = new HashMap<String, String>();
	private static GreeUser localUser;

	public static void initialize(Context context, int resId, Map<String, Object> options) {
		XmlResourceParser xml = context.getResources().getXml(resId);
		try {
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlPullParser.START_TAG && xml.getDepth() == 2) {
					configuration.put(xml.getName(), xml.nextText());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("the GREE configuration can't be read", e);
		}
	}

	public static GreeUser getLocalUser() {
		return localUser;
	}

	public static void setLocalUser(GreeUser user) {
		localUser = user;
	}
}
