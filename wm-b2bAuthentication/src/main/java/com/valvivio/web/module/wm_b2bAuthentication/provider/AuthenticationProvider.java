package com.valvivio.web.module.wm_b2bAuthentication.provider;

import com.valvivio.core.xml.components.security.RdbmsEnvVO;
import com.valvivio.web.context.LocaleSyncUtil;
import com.valvivio.web.security.SVSCredentials;
import com.valvivio.web.security.SVSGrantedAuthority;
import com.valvivio.web.security.SVSPortalUserDetails;
import com.valvivio.web.security.auth.token.SVSAuthenticationToken;
import com.valvivio.web.security.auth.token.SVSExpiredCredentialsAuthenticationToken;
import com.valvivio.web.security.auth.token.SVSMigratingAuthenticationToken;
import com.valvivio.web.security.model.PortalSecurityPrincipal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The Class AuthenticationProvider.
 */
public abstract class AuthenticationProvider extends AbstractUserDetailsAuthenticationProvider
{

	/** The headless. */
	protected boolean headless = false;
	
	/** The headless user id. */
	protected String headlessUserId;
	
	/** The headless group id. */
	protected String headlessGroupId;
	
	/** The headless authorities. */
	protected Collection<SVSGrantedAuthority> headlessAuthorities;
	
	/** The headless credentials. */
	protected SVSCredentials headlessCredentials;
	
	/** The headless principal. */
	private PortalSecurityPrincipal headlessPrincipal;

	/**
	 * Gets the request.
	 *
	 * @return the request
	 */
	protected HttpServletRequest getRequest()
	{
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	/**
	 * Creates the success authentication.
	 *
	 * @param details the details
	 * @return the authentication
	 */
	protected Authentication createSuccessAuthentication(SVSPortalUserDetails details)
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider#createSuccessAuthentication(java.lang.Object, org.springframework.security.core.Authentication, org.springframework.security.core.userdetails.UserDetails)
	 */
	@Override
	protected Authentication createSuccessAuthentication(Object principal,
			Authentication authentication, UserDetails user)
	{
		if (SVSPortalUserDetails.class.isInstance(user))
		{
			SVSPortalUserDetails u = (SVSPortalUserDetails) user;
			logger.info("Building AuthenticationToken");
			if (u.isMigrating())
			{
				logger.info("Building SVSMigratingAuthenticationToken");
				return new SVSMigratingAuthenticationToken(u.getPsp(), u.getCredentials(), u.getAuthorities(), u.getLegacySignonVo());
			}
			else if (u.isPasswordExpired()) 
			{
				logger.info("Building SVSExpiredCredentialsAuthentication");
				return new SVSExpiredCredentialsAuthenticationToken(u.getPsp(), u.getCredentials(), u.getAuthorities());
			}
			else
			{
			    // flag that the locale is to be synced from the authentication
			    LocaleSyncUtil.setSyncLocaleFromAuth(true);
			    logger.info("setSyncLocaleFromAuth set to: ["+LocaleSyncUtil.syncLocaleFromAuth()+"]");
			    
			    logger.info("Building SVSAuthenticationToken");
				return new SVSAuthenticationToken(u.getPsp(), u.getCredentials(), u.getAuthorities());
			}
		}
		return super.createSuccessAuthentication(principal, authentication, user);
	}
	
	/**
	 * Checks if is headless.
	 *
	 * @return true, if is headless
	 */
	public boolean isHeadless()
	{
		return headless;
	}

	/**
	 * Sets the headless.
	 *
	 * @param headless the new headless
	 */
	public void setHeadless(boolean headless)
	{
		this.headless = headless;
	}

	/**
	 * Gets the headless user id.
	 *
	 * @return the headless user id
	 */
	public String getHeadlessUserId()
	{
		return headlessUserId;
	}

	/**
	 * Sets the headless user id.
	 *
	 * @param headlessUserId the new headless user id
	 */
	public void setHeadlessUserId(String headlessUserId)
	{
		this.headlessUserId = headlessUserId;
	}

	/**
	 * Gets the headless group id.
	 *
	 * @return the headless group id
	 */
	public String getHeadlessGroupId()
	{
		return headlessGroupId;
	}

	/**
	 * Sets the headless group id.
	 *
	 * @param headlessGroupId the new headless group id
	 */
	public void setHeadlessGroupId(String headlessGroupId)
	{
		this.headlessGroupId = headlessGroupId;
	}

	/**
	 * Gets the headless authorities.
	 *
	 * @return the headless authorities
	 */
	public Collection<SVSGrantedAuthority> getHeadlessAuthorities()
	{
		return headlessAuthorities;
	}

	/**
	 * Sets the headless authorities.
	 *
	 * @param authorities the new headless authorities
	 */
	public void setHeadlessAuthorities(Collection<SVSGrantedAuthority> authorities)
	{
		this.headlessAuthorities = authorities;
	}

	/**
	 * Gets the headless credentials.
	 *
	 * @return the headless credentials
	 */
	public SVSCredentials getHeadlessCredentials()
	{
		return headlessCredentials;
	}

	/**
	 * Sets the headless credentials.
	 *
	 * @param credentials the new headless credentials
	 */
	public void setHeadlessCredentials(SVSCredentials credentials)
	{
		this.headlessCredentials = credentials;
	}

	/**
	 * Gets the headless principal.
	 *
	 * @return the headless principal
	 */
	public PortalSecurityPrincipal getHeadlessPrincipal()
	{
		return headlessPrincipal;
	}

	/**
	 * Sets the headless principal.
	 *
	 * @param headlessPrincipal the new headless principal
	 */
	public void setHeadlessPrincipal(PortalSecurityPrincipal headlessPrincipal)
	{
		this.headlessPrincipal = headlessPrincipal;
	}

	

	/** 
	 * Performs no additional checks; only logs at debug level.
	 * @see org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider#additionalAuthenticationChecks(org.springframework.security.core.userdetails.UserDetails, org.springframework.security.authentication.UsernamePasswordAuthenticationToken)
	 */
	@Override
	public void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException
	{
	    logger.debug("Unused?");
	}

	/**
	 * Generate headless credentials.
	 *
	 * @return the SVS credentials
	 */
	protected SVSCredentials generateHeadlessCredentials()
	{
		SVSCredentials credentials = new SVSCredentials();
		credentials.setAccountExpired(false);
		credentials.setAccountLocked(false);
		credentials.setCookieTimeToLive(15);
		credentials.setDisplayForgotPassword(true);
		credentials.setForceEmailAsUsername(true);
		credentials.setGroupInternal(true);
		credentials.setLastUserEnviornemnt(1);
		credentials.setLocationId("SVS");
		credentials.setPassword("password");
		credentials.setPasswordMaxLength(20);
		credentials.setPasswordMinCapitals(0);
		credentials.setPasswordMinLength(1);
		credentials.setPasswordMinNumerics(0);
		credentials.setPasswordMinSpecialChars(0);
		credentials.setSpecialCharSet("");
		credentials.setUserName("Headless: ["+this.getClass().getSimpleName()+"]");
		
		// list of environments available to user
		List<RdbmsEnvVO> envo = new ArrayList<RdbmsEnvVO>();
		envo.add(new RdbmsEnvVO(Integer.valueOf(1), "PROD"));
	    credentials.setEnviornments(envo);
		
		return credentials;
	}

	/**
	 * Generate headless authorities.
	 *
	 * @return the collection
	 */
	protected Collection<SVSGrantedAuthority> generateHeadlessAuthorities()
	{
		Collection<SVSGrantedAuthority> authorities = new ArrayList<SVSGrantedAuthority>();
		
		authorities.add(new SVSGrantedAuthority("Headless Authority One", "HEADLESS_ONE"));
		authorities.add(new SVSGrantedAuthority("Headless Authority TWO", "HEADLESS_TWO"));
		authorities.add(new SVSGrantedAuthority("Headless Authority THREE", "HEADLESS_THREE"));
		
		return authorities;
	}

	/**
	 * Generate headless principal.
	 *
	 * @return the portal security principal
	 */
	protected PortalSecurityPrincipal generateHeadlessPrincipal()
	{
		return new PortalSecurityPrincipal(getHeadlessUserId(),headlessGroupId);
	}

	/**
	 * Generate headless auth.
	 *
	 * @return the authentication
	 */
	protected Authentication generateHeadlessAuth()
	{
		logger.info("Generating Headless Authentication");
		SVSCredentials credentials = null == getHeadlessCredentials() ? generateHeadlessCredentials() : getHeadlessCredentials();
		Collection<SVSGrantedAuthority> authorities = null == getHeadlessAuthorities() ? generateHeadlessAuthorities()
				: getHeadlessAuthorities();
		PortalSecurityPrincipal principal = null == getHeadlessPrincipal() ? generateHeadlessPrincipal() : getHeadlessPrincipal();
		return new SVSAuthenticationToken(principal, credentials, authorities);
	}
}
