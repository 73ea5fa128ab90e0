package com.valvivio.web.security.auth.token;

import com.valvivio.web.security.model.PortalSecurityPrincipal;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * A principal that another system has identified and that is not yet authorized for this
 * application; PreAuthenticatedAuthenticationProvider turns it into an SVSAuthenticationToken.
 */
public class PreAuthenticatedAuthentication extends AbstractAuthenticationToken {

	private static final long serialVersionUID = 1L;

	private final PortalSecurityPrincipal psp;

	public PreAuthenticatedAuthentication(PortalSecurityPrincipal psp) {
		super(null);
		this.psp = psp;
	}

	@Override
	public PortalSecurityPrincipal getPrincipal() {
		return psp;
	}

	@Override
	public Object getCredentials() {
		return null;
	}
}
