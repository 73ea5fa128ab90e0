/*
 * Authenticates a fixed, configured registration account rather than the submitted user.
 * retrieveUser ignores its username argument and sends registrationUser and registrationPwd, with
 * the request's remote address, to the delegate. Both a normal sign-on and an expired password
 * return the same request details object, filled with a principal and credentials, so the setters
 * must run before the first login.
 */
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

public class RegistrationAuthenticationProvider extends AuthenticationProvider {

	private SecurityDelegate authDelegate;
	
	/**
	 * Both values come only from the setters below and are used unchanged as the sign-on name and
	 * password on every call.
	 */
	private String registrationUser;
	private String registrationPwd;
	
	public void setRegistrationUser(String registrationUser) {
        this.registrationUser = registrationUser;
    }	
	public void setRegistrationPwd(String registrationPwd) {
        this.registrationPwd = registrationPwd;
    }	
	
	@Override
	protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication)
			throws AuthenticationException {

	    // The cast assumes the token's details are an SVSPortalUserDetails, which is what
	    // PortalAuthenticationDetailsSource builds, carrying the client address.
	    SVSPortalUserDetails details =  (SVSPortalUserDetails) authentication.getDetails();
        String remoteAddr = details.getRemoteAddr();
		
		SVSCredentials credentials = new SVSCredentials();
		// The password comes from configuration, not from authentication.getCredentials(), so
		// whatever the user typed plays no part here.
		credentials.setPassword(this.registrationPwd);

		logger.debug(String.format("*** Registration UserName: '%s', authentication startad... ***", this.registrationUser));
		
		try {
	        //Perform real authentication method passing Spring Security controlled 'remoteAddr'
	        SignonB2BUserResponse vo = authDelegate.authenticateB2BUser(this.registrationUser, this.registrationPwd, remoteAddr);
			//Set values from service in credentials as is needed in contract components for required operations
	        authDelegate.setCredentials(vo, credentials);
			
			//Log B2B authentication values to analyze
			logger.debug(String.format("Registration UserId: '%s', SignonId: '%s' authenticating...", vo.getB2BCustomerId(), vo.getSignonId()));
			
			//Instantiate and set this into the contract UserDetails object
			details.setPsp(new PortalSecurityPrincipal(vo.getB2BCustomerId(), "Master", vo.getSignonId(), remoteAddr));
			// Success path: the principal gets the service's customer id, the fixed role "Master"
			// and the returned signon id.
			logger.info(String.format("Registration UserId: '%s', SignonId: '%s' - Authenticated OK", vo.getB2BCustomerId(), vo.getSignonId()));
			
		}catch(ExpiredPasswordException e) {
			//Set empty values as pasword is expired
			details.setPsp(new PortalSecurityPrincipal(e.getUserVo().getUserId(), "", this.registrationUser, remoteAddr));
			// On expiry the principal is built from the exception's user object with an empty
			// role, and the configured registration name serves as signon id.
			authDelegate.setCredentials(e.getUserVo(), credentials);
			// No exception is rethrown, so authentication still succeeds. Callers must check this
			// flag to detect the expired state. Exceptions of any other type from the delegate are
			// not caught here.
			details.setPasswordExpired(true);
			logger.warn(String.format("Registration Authenticated expired credentials: '%s'", e.getUserVo().getUserName()));
		}
		// Reached on both paths, so the details always carry the credentials object.
		details.setCredentials(credentials);			

		logger.debug("******************************************************************************************************");
		
		return details;
	}

	/**
	 * Must be injected before use; retrieveUser calls the delegate unconditionally.
	 */
	public void setAuthDelegate(SecurityDelegate delegate) {
		this.authDelegate = delegate;
	}

}
