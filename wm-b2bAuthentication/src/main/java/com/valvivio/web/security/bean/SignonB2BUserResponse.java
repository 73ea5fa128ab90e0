/*
 * Holds the security service's answer to a B2B sign-on: customer id, sign-on id, names and locale,
 * all fixed at construction.
 */
package com.valvivio.web.security.bean;

/**
 * The security service's answer to a B2B sign-on.
 */
public class SignonB2BUserResponse {

	private final String b2BCustomerId;
	private final String signonId;
	private final String firstName;
	private final String lastName;
	private final String locale;

	public SignonB2BUserResponse(String b2BCustomerId, String signonId, String firstName, String lastName,
			String locale) {
		this.b2BCustomerId = b2BCustomerId;
		this.signonId = signonId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.locale = locale;
	}

	public String getB2BCustomerId() {
		return b2BCustomerId;
	}

	public String getSignonId() {
		return signonId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLocale() {
		return locale;
	}

	@Override
	public String toString() {
		// Shows only the two ids, so the names and locale do not appear where the response is
		// logged or printed.
		return "SignonB2BUserResponse[" + b2BCustomerId + ", " + signonId + "]";
	}
}
