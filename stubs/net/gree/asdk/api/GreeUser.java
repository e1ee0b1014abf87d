// Stand-in for the GREE platform SDK's user.
package net.gree.asdk.api;

public class GreeUser {
	private final String id;
	private final String nickname;

	public GreeUser(String id, String nickname) {
		this.id = id;
		this.nickname = nickname;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}
}
