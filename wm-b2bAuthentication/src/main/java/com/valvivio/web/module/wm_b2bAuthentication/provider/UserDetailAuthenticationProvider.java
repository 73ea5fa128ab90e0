package com.valvivio.web.module.wm_b2bAuthentication.provider;

import com.valvivio.web.module.wm_b2bAuthentication.delegate.SecurityDelegate;
import com.valvivio.web.module.wm_b2bAuthentication.exception.ExpiredPasswordException;
import com.valvivio.web.security.SVSCredentials;
import com.valvivio.web.security.SVSPortalUserDetails;
import com.valvivio.web.security.bean.SignonB2BUserResponse;
import com.valvivio.web.security.model.PortalSecurityPrincipal;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * This Spring Authentication Provider has the retrieveUser method refactored
 * to perform business logic authentication through the SecurityDelegate.
 */
public class UserDetailAuthenticationProvider extends AuthenticationProvider
{
	private SecurityDelegate authDelegate;
	
	/* A delegating authentication properties for services */
	public void setAuthDelegate(SecurityDelegate delegate) {
        this.authDelegate = delegate;
    }
		
	@Override
	protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication)
			throws AuthenticationException {
		
		logger.debug(String.format("*** B2B UserName: '%s', authentication startad... ***", username));
	
		/*
		* Used in order to set the PortalSecurityPrincipal (psp) with the remoteAddr.
		* The remoteAddr was set in the authentication token 'details' property
		* (PortalAuthenticationDetailsSource#buildDetails)
		*/
		SVSPortalUserDetails details =  (SVSPortalUserDetails) authentication.getDetails();
		String remoteAddr = details.getRemoteAddr();
		
		//A contract object to be set with the password
		String password = authentication.getCredentials().toString();
		SVSCredentials credentials = new SVSCredentials();
		credentials.setPassword(password);
		
		//Signon id of the user, used when the password is expired
		String signonId = authDelegate.getSigonoId(username);
		
		try {
			
			//Perform real authentication method passing Spring Security controlled 'remoteAddr'
			SignonB2BUserResponse vo = authDelegate.authenticateB2BUser(username, password, remoteAddr);
			
			//Set values from service in credentials as is needed in contract components for required operations
            authDelegate.setCredentials(vo, credentials);   
			
			logger.debug(String.format("B2B UserId: '%s', SignonId: '%s' authenticating...", vo.getB2BCustomerId(), vo.getSignonId()));
			
			//Instantiate and set this into the contract UserDetails object
			details.setPsp(new PortalSecurityPrincipal(vo.getB2BCustomerId(), "Master", vo.getSignonId(), remoteAddr));
			logger.info(String.format("B2B UserId: '%s', SignonId: '%s' - Authenticated OK", vo.getB2BCustomerId(), vo.getSignonId()));
					
		}catch(ExpiredPasswordException e) {
			//Set empty values as pasword is expired
			details.setPsp(new PortalSecurityPrincipal(e.getUserVo().getUserId(), "", signonId, remoteAddr));
			authDelegate.setCredentials(e.getUserVo(), credentials);
			details.setPasswordExpired(true);
			logger.warn(String.format("Authenticated expired credentials: '%s'", e.getUserVo().getUserName()));
		}
        details.setCredentials(credentials);
                
		logger.debug("******************************************************************************************************");
		
		return details;
	}
}
