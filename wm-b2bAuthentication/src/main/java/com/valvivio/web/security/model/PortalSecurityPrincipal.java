package com.valvivio.web.security.model;

/**
 * The principal of a portal authentication: user and group ids, the sign-on id and the address
 * the user signed on from.
 */
public class PortalSecurityPrincipal {

	private final String userId;
	private final String groupId;
	private final String signonId;
	private final String remoteAddr;

	public PortalSecurityPrincipal(String userId, String groupId) {
		this(userId, groupId, null, null);
	}

	public PortalSecurityPrincipal(String userId, String groupId, String signonId, String remoteAddr) {
		this.userId = userId;
		this.groupId = groupId;
		this.signonId = signonId;
		this.remoteAddr = remoteAddr;
	}

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getSignonId() {
		return signonId;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	@Override
	public String toString() {
		return userId;
	}
}
