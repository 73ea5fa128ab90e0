/*
 * Builds the authentication details for each login request, recording just the client's remote
 * address, which the providers later read back to build the portal principal.
 */
package com.valvivio.web.module.wm_b2bConfig;

import com.valvivio.web.security.SVSPortalUserDetails;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationDetailsSource;

public class PortalAuthenticationDetailsSource implements AuthenticationDetailsSource<HttpServletRequest,SVSPortalUserDetails>
{
	@Override
	public SVSPortalUserDetails buildDetails(HttpServletRequest context)
	{
		SVSPortalUserDetails details = new SVSPortalUserDetails();
		details.setRemoteAddr(context.getRemoteAddr());
		
		return details;
	}
	
	
}
