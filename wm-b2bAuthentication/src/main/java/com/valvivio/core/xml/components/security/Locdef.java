/*
 * Holds a location's sign-on settings: two Y/N flags kept as strings, password length bounds and
 * minimum counts, the allowed special characters, a timeout and a white-list domain. There are
 * only getters, so values are set by whatever builds the object.
 */
package com.valvivio.core.xml.components.security;

/**
 * A location's definition: its sign-on flags ("Y" or "N"), password rules and session timeout.
 */
public class Locdef {

	/**
	 * The string fields default to null, not "N", when the source leaves them out.
	 */
	private String displayForgotPW;
	private String emailAddressIsSigneonID;
	/**
	 * The int rules default to 0 when absent.
	 */
	private int maxPasswordLength;
	private int minPasswordLength;
	private int passwordMinCapitals;
	private int passwordMinNumerics;
	private int passwordMinSpecialChar;
	private String passwordSpecialCharSet;
	private int locTimeout;
	private String whiteListDomain;

	public String getDisplayForgotPW() {
		return displayForgotPW;
	}

	public String getEmailAddressIsSigneonID() {
		return emailAddressIsSigneonID;
	}

	public int getMaxPasswordLength() {
		return maxPasswordLength;
	}

	public int getMinPasswordLength() {
		return minPasswordLength;
	}

	public int getPasswordMinCapitals() {
		return passwordMinCapitals;
	}

	public int getPasswordMinNumerics() {
		return passwordMinNumerics;
	}

	public int getPasswordMinSpecialChar() {
		return passwordMinSpecialChar;
	}

	public String getPasswordSpecialCharSet() {
		return passwordSpecialCharSet;
	}

	public int getLocTimeout() {
		return locTimeout;
	}

	public String getWhiteListDomain() {
		return whiteListDomain;
	}
}
