/* Stand-in for LeanCloud's signed-in user (com.avos.avoscloud), which no registry serves. */
package com.avos.avoscloud;

public class AVUser extends AVObject {
	static AVUser current;

	public AVUser() {
		super("_User");
	}

	public static AVUser getCurrentUser() {
		return current;
	}

	/** For tests and the start example: signs this user in. */
	public static AVUser signIn(String username) {
		current = new AVUser();
		current.put("username", username);
		current.saveInBackground();
		return current;
	}
}
