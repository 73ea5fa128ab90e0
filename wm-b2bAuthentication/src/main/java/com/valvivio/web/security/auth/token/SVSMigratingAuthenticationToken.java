package com.valvivio.web.security.auth.token;

import com.valvivio.web.security.SVSCredentials;
import com.valvivio.web.security.model.PortalSecurityPrincipal;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * The authentication of a user signed on through a legacy sign-on, with its sign-on object.
 */
public class SVSMigratingAuthenticationToken extends SVSAuthenticationToken {

	private static final long serialVersionUID = 1L;

	private final transient Object legacySignonVo;

	public SVSMigratingAuthenticationToken(PortalSecurityPrincipal psp, SVSCredentials credentials,
			Collection<? extends GrantedAuthority> authorities, Object legacySignonVo) {
		super(psp, credentials, authorities);
		this.legacySignonVo = legacySignonVo;
	}
}
