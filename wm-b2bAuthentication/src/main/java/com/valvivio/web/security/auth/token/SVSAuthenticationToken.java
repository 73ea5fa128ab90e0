/*
 * The authentication of a portal user who is already signed on, holding the portal principal and
 * the SVSCredentials that the Spring Security getters return with their own types. The
 * expired-credentials and migrating tokens extend it and keep the same principal and credentials.
 */
package com.valvivio.web.security.auth.token;

import com.valvivio.web.security.SVSCredentials;
import com.valvivio.web.security.model.PortalSecurityPrincipal;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * The authentication of a signed-on portal user.
 */
public class SVSAuthenticationToken extends AbstractAuthenticationToken {

	private static final long serialVersionUID = 1L;

	private final PortalSecurityPrincipal psp;
	private final SVSCredentials credentials;

	public SVSAuthenticationToken(PortalSecurityPrincipal psp, SVSCredentials credentials,
			Collection<? extends GrantedAuthority> authorities) {
		// AbstractAuthenticationToken keeps an unmodifiable copy of the authorities, and null
		// gives an empty list.
		super(authorities);
		this.psp = psp;
		this.credentials = credentials;
		// Marks the token authenticated on construction, unlike PreAuthenticatedAuthentication,
		// which keeps the default false. Creating one therefore declares the user signed on.
		setAuthenticated(true);
	}

	@Override
	public PortalSecurityPrincipal getPrincipal() {
		return psp;
	}

	@Override
	public SVSCredentials getCredentials() {
		return credentials;
	}
}
