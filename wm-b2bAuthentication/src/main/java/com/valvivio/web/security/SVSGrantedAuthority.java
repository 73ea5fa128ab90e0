/*
 * A Spring Security authority that also carries a description, which is not used in comparison.
 */
package com.valvivio.web.security;

import org.springframework.security.core.GrantedAuthority;

/**
 * A granted authority with its description; two are equal when their authority is.
 */
public class SVSGrantedAuthority implements GrantedAuthority {

	private static final long serialVersionUID = 1L;

	private final String description;
	private final String authority;

	public SVSGrantedAuthority(String description, String authority) {
		this.description = description;
		this.authority = authority;
	}

	@Override
	public String getAuthority() {
		return authority;
	}

	@Override
	public boolean equals(Object o) {
		// Only the authority string counts, so two instances with different descriptions are one
		// entry in a set of authorities.
		return o instanceof SVSGrantedAuthority && authority.equals(((SVSGrantedAuthority) o).authority);
	}

	@Override
	public int hashCode() {
		return authority.hashCode();
	}
}
