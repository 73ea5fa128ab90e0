package com.valvivio.web.security.auth.token;

import com.valvivio.web.security.SVSCredentials;
import com.valvivio.web.security.model.PortalSecurityPrincipal;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * The authentication of a user whose password has expired and must be changed.
 */
public class SVSExpiredCredentialsAuthenticationToken extends SVSAuthenticationToken {

	private static final long serialVersionUID = 1L;

	public SVSExpiredCredentialsAuthenticationToken(PortalSecurityPrincipal psp, SVSCredentials credentials,
			Collection<? extends GrantedAuthority> authorities) {
		super(psp, credentials, authorities);
	}
}
