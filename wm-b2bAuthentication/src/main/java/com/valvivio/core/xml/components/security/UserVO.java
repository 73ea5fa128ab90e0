package com.valvivio.core.xml.components.security;

/**
 * A portal user as the security service sends it in JSON.
 */
public class UserVO {

	private String userId;
	private String userName;
	private String locId;
	private String locale;
	private String groupInternal;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getLocId() {
		return locId;
	}

	public String getLocale() {
		return locale;
	}

	public String getGroupInternal() {
		return groupInternal;
	}
}
