package com.valvivio.core.externalauth.model;

/**
 * The outcome of a password check: the user and group ids of a known user with the right
 * password; no user id and the bad-password flag for a known user with a wrong one; neither for
 * an unknown user.
 */
public class AuthenticatedUser {

	private final String userId;
	private final String groupId;
	private final boolean badPasswordFlag;

	public AuthenticatedUser(String userId, String groupId, boolean badPasswordFlag) {
		this.userId = userId;
		this.groupId = groupId;
		this.badPasswordFlag = badPasswordFlag;
	}

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public boolean isBadPasswordFlag() {
		return badPasswordFlag;
	}
}
