package com.valvivio.web.security.util;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Reads and sets the authentication of the current thread.
 */
public final class SVSSecurityUtils {

	private SVSSecurityUtils() {
	}

	public static void setAuthentication(Authentication authentication) {
		SecurityContextHolder.getContext().setAuthentication(authentication);
	}

	/**
	 * True for a finished sign-on only: not for no authentication, an anonymous one (the stick man
	 * among them) or one not yet authenticated.
	 */
	public static boolean isAuthenticated() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		return auth != null && auth.isAuthenticated() && !(auth instanceof AnonymousAuthenticationToken);
	}

	/**
	 * Puts an anonymous placeholder in place, under which the service calls made before sign-on
	 * run.
	 */
	public static void setupStickMan() {
		setAuthentication(new AnonymousAuthenticationToken("stickman", "stickman",
				AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS")));
	}
}
