/*
 * Holds mutable sign-on state for a portal user. It is filled field by field after the no-argument
 * constructor, or seeded from an application access model with only the environments and the last
 * environment used. Most fields have setters only; a few also have getters.
 */
package com.valvivio.web.security;

import com.valvivio.core.xml.components.security.RdbmsEnvVO;
import com.valvivio.web.security.model.IApplicationAccessModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the portal knows of a signed-on user: the display name, the location's password rules and
 * flags, the locale and the environments the user may work in.
 */
public class SVSCredentials {

	private boolean accountExpired;
	private boolean accountLocked;
	private int cookieTimeToLive;
	private boolean displayForgotPassword;
	private boolean forceEmailAsUsername;
	private boolean groupInternal;
	/**
	 * Starts at 1, the same default as ApplicationAccessModel, so credentials never seeded from a
	 * model still name an environment.
	 */
	private int lastUserEnviornemnt = 1;
	private String locationId;
	private String password;
	private int passwordMaxLength;
	private int passwordMinCapitals;
	private int passwordMinLength;
	private int passwordMinNumerics;
	private int passwordMinSpecialChars;
	private String specialCharSet;
	private String userName;
	/**
	 * Null until set.
	 */
	private Locale locale;
	private boolean whiteListDomainActive;
	/**
	 * Starts empty, but setEnviornments replaces the list itself, so after a call it holds
	 * whatever reference was passed, including null.
	 */
	private List<RdbmsEnvVO> enviornments = new ArrayList<RdbmsEnvVO>();

	public SVSCredentials() {
	}

	/**
	 * Credentials of a pre-authenticated user: the environments and the last one used come from
	 * the access model.
	 */
	public SVSCredentials(IApplicationAccessModel model) {
		// Only these two values come from the model. The user name, locale, location id and
		// password rules stay null, 0 or false until a caller sets them.
		setEnviornments(model.getEnviornments());
		// With ApplicationAccessModel's no-argument constructor, this gives an empty list and
		// environment 1.
		setLastUserEnviornemnt(model.getLastUserEnviornemnt());
	}

	public void setAccountExpired(boolean accountExpired) {
		this.accountExpired = accountExpired;
	}

	public void setAccountLocked(boolean accountLocked) {
		this.accountLocked = accountLocked;
	}

	public void setCookieTimeToLive(int cookieTimeToLive) {
		this.cookieTimeToLive = cookieTimeToLive;
	}

	public void setDisplayForgotPassword(boolean displayForgotPassword) {
		this.displayForgotPassword = displayForgotPassword;
	}

	public void setForceEmailAsUsername(boolean forceEmailAsUsername) {
		this.forceEmailAsUsername = forceEmailAsUsername;
	}

	public void setGroupInternal(boolean groupInternal) {
		this.groupInternal = groupInternal;
	}

	public int getLastUserEnviornemnt() {
		return lastUserEnviornemnt;
	}

	public void setLastUserEnviornemnt(int lastUserEnviornemnt) {
		this.lastUserEnviornemnt = lastUserEnviornemnt;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordMaxLength(int passwordMaxLength) {
		this.passwordMaxLength = passwordMaxLength;
	}

	public void setPasswordMinCapitals(int passwordMinCapitals) {
		this.passwordMinCapitals = passwordMinCapitals;
	}

	public int getPasswordMinLength() {
		return passwordMinLength;
	}

	public void setPasswordMinLength(int passwordMinLength) {
		this.passwordMinLength = passwordMinLength;
	}

	public void setPasswordMinNumerics(int passwordMinNumerics) {
		this.passwordMinNumerics = passwordMinNumerics;
	}

	public void setPasswordMinSpecialChars(int passwordMinSpecialChars) {
		this.passwordMinSpecialChars = passwordMinSpecialChars;
	}

	public String getSpecialCharSet() {
		return specialCharSet;
	}

	public void setSpecialCharSet(String specialCharSet) {
		this.specialCharSet = specialCharSet;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setWhiteListDomainActive(boolean whiteListDomainActive) {
		this.whiteListDomainActive = whiteListDomainActive;
	}

	/**
	 * Keeps the caller's list, not a copy, so later changes to that list show here.
	 */
	public void setEnviornments(List<RdbmsEnvVO> enviornments) {
		this.enviornments = enviornments;
	}
}
