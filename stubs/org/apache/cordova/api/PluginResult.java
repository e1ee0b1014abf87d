// Stand-in for Cordova 2's plugin result: a status and a message.
package org.apache.cordova.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginResult {
	public enum Status { OK, JSON_EXCEPTION }

	private final Status status;
	private final String message;

	public PluginResult(Status status) {
		this(status, "");
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public String getJSONString() {
		try {
			// Cordova writes the status as a number and adds keepCallback; here it is the status
			// name.
			return new JSONObject().put("status", status.name()).put("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
