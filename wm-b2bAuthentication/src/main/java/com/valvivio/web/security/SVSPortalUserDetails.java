package com.valvivio.web.security;

import com.valvivio.web.security.model.PortalSecurityPrincipal;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Built by PortalAuthenticationDetailsSource with the remote address of the sign-on request, then
 * filled by the providers with the principal and credentials of the user. An expired password is
 * carried as a flag, not as expired credentials, so that it ends in an expired-credentials token.
 */
public class SVSPortalUserDetails implements UserDetails {

	private static final long serialVersionUID = 1L;

	private String remoteAddr;
	private PortalSecurityPrincipal psp;
	private SVSCredentials credentials;
	private boolean passwordExpired;
	private Object legacySignonVo;

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public PortalSecurityPrincipal getPsp() {
		return psp;
	}

	public void setPsp(PortalSecurityPrincipal psp) {
		this.psp = psp;
	}

	public SVSCredentials getCredentials() {
		return credentials;
	}

	public void setCredentials(SVSCredentials credentials) {
		this.credentials = credentials;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	/** A user still signed on through a legacy sign-on carries its sign-on object. */
	public boolean isMigrating() {
		return legacySignonVo != null;
	}

	public Object getLegacySignonVo() {
		return legacySignonVo;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return Collections.emptySet();
	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public String getUsername() {
		return psp == null ? null : psp.getSignonId();
	}

	@Override
	public boolean isAccountNonExpired() {
		return true;
	}

	@Override
	public boolean isAccountNonLocked() {
		return true;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
