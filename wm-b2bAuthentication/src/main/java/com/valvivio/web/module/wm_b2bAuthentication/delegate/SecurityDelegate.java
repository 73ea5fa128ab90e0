/*
 * Authenticates B2B users against an external authentication utility, signs them on through a
 * security repository, and turns the repository's error return codes into Spring Security
 * authentication exceptions. A login runs authenticateB2BUser, which qualifies the username with
 * appId and skin, checks the Base64-encoded password, and then either calls signonB2BUser or
 * records a failed attempt. After sign-on, the setCredentials overloads copy user, location and
 * password-policy data into an SVSCredentials object. getAuthorities builds granted authorities
 * from the group's form actions, renaming ids through authorityMapper. The repository and authUtil
 * must be injected through their setters before any of these methods are used.
 */
package com.valvivio.web.module.wm_b2bAuthentication.delegate;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.valvivio.core.externalauth.model.AuthenticatedUser;
import com.valvivio.core.externalauth.util.AuthenticationUtil;
import com.valvivio.core.xml.components.security.FormActionVO;
import com.valvivio.core.xml.components.security.Locdef;
import com.valvivio.core.xml.components.security.UserVO;
import com.valvivio.web.module.wm_b2bAuthentication.exception.BadIPAddressException;
import com.valvivio.web.module.wm_b2bAuthentication.exception.ExpiredPasswordException;
import com.valvivio.web.rest.exception.SVSRestException;
import com.valvivio.web.security.SVSCredentials;
import com.valvivio.web.security.SVSGrantedAuthority;
import com.valvivio.web.security.bean.SignonB2BUserResponse;
import com.valvivio.web.security.model.ApplicationAccessModel;
import com.valvivio.web.security.model.IApplicationAccessModel;
import com.valvivio.web.security.repository.SecurityRepository;
import com.valvivio.web.security.util.SVSSecurityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.util.StringUtils;

public class SecurityDelegate {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private AuthenticationUtil authUtil;
	private SecurityRepository repository;
	/**
	 * Combined with the username (and skin) to build the fully qualified id passed to
	 * authentication, bad-attempt recording and getSigonoId.
	 */
	private String appId = "1010";
	private String skin = null;
	/**
	 * Keys are form action ids as decimal strings, such as "45"; setAuthorityMapper replaces the
	 * whole map rather than merging into it.
	 */
	private Map<String, String> authorityMapper = new HashMap<String, String>();// To Map Authority ids.
	
	/**
	 * Authenticates a B2B user and signs them on.
	 * 
	 * @param username
	 * @param password
	 * @param ipAddress
	 * @return the sign-on response for the user
	 * @throws BadCredentialsException
	 * @throws LockedException
	 * @throws DisabledException
	 * @throws CredentialsExpiredException
	 * @throws AuthenticationServiceException
	 */
	public SignonB2BUserResponse authenticateB2BUser(String username, String password, String ipAddress)
			throws BadCredentialsException, LockedException, DisabledException, CredentialsExpiredException,
			AuthenticationServiceException {

		logger.info("Authenrication process for user: '{}', starting: {}...", username, !StringUtils.isEmpty(username));

		// setup our SVS Authentication Tokens
		if (StringUtils.isEmpty(username)) throw new BadCredentialsException("Empty or Null username");
		// Runs once per authentication attempt, after the empty-username check, so a rejected
		// blank username never reaches it.
		setStickMan();

		SignonB2BUserResponse vo = null;
		// Get our User Credentials from LDAP/ActiveDirectory

		logger.debug("AppId: {}, authenticating User: '{}'", appId, username);

		// encode the password to base64
		try {
			// The UTF-8 bytes are Base64-encoded before authentication, so "abc" is sent as
			// "YWJj"; passwdAuthWithSecrets receives this encoded form, never the raw text.
			password = Base64.encodeBase64String(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			logger.error("Unsupported Encoding Exception occured while encoding password to Base64, Exception is: {}",
					e);
			throw new BadCredentialsException("Password contains unsupported UTF-8 characters");
		}

		logger.debug("Password encoded to Base64");

		// Built once and reused, so the bad-attempt counter is incremented for exactly the id that
		// failed authentication.
		String fully_qualified_userId = AuthenticationUtil.getAuthenticationUser(username, appId, skin);

		try {
			AuthenticatedUser authenticatedUser = this.authUtil.passwdAuthWithSecrets(fully_qualified_userId, password);

			logger.info("IPAddress: '{}'", ipAddress);
			logger.info("authenticatedUser User ID: '{}'", authenticatedUser.getUserId());
			logger.info("authenticatedUser Group ID: '{}'", authenticatedUser.getGroupId());
			logger.info("authenticatedUser Bad Password Flag: '{}'", authenticatedUser.isBadPasswordFlag());

			// A missing user id with no bad-password flag is treated as an unknown user and
			// rejected as disabled, without recording a failed attempt.
			if (null == authenticatedUser.getUserId() && (!authenticatedUser.isBadPasswordFlag())) {
				logger.info("authenticatedUser User ID: '{}' - NOT FOUND!", authenticatedUser.getUserId());
				throw new DisabledException("User Not found");
			}

			// Only this branch produces a result; signonB2BUser either returns a non-null response
			// or throws, so a normal return from this method always carries a response.
			if (null != authenticatedUser.getUserId()) {
				logger.info("Sign on User start...");
				vo = signonB2BUser(authenticatedUser, ipAddress);
				logger.info("Sign on User stop...");
			} else if (authenticatedUser.isBadPasswordFlag()) {

				// record the failed attempt, which may lock or disable the account
				try {
					logger.info("Inside Bad Password Flag");
					// Records the failure; the repository reports an inactive or locked account
					// through the return code of the exception it throws.
					repository.badB2BSignonAttempt(fully_qualified_userId);

				} catch (SVSRestException e) {
					logger.info("SVS Rest Exception :[{}]", e.getReturnCode());
					// Code "2002" becomes DisabledException and "2003" becomes LockedException;
					// any other code is reported as a service failure rather than bad credentials.
					if ("2002".equals(e.getReturnCode()))
						throw new DisabledException(fully_qualified_userId + " is InActive ", e);
					else if ("2003".equals(e.getReturnCode()))
						throw new LockedException("User account Locked", e);
					else
						throw new AuthenticationServiceException(
								"Unexcpected exception thrown while attempting to increment bad password count.", e);
				} catch (Exception e) {
					throw new AuthenticationServiceException(
							"Unexcpected exception thrown while attempting to increment bad password count.", e);
				}
				// Reached only after the failed attempt was recorded without error, so the caller
				// sees plain bad credentials.
				throw new BadCredentialsException("Bad Credentials");
			}

		} catch (AuthenticationException e) {
			logger.error("Authentication Exception: '{}', full stack: ", e.getMessage(), e);
			// Rethrowing here keeps the Disabled, Locked and BadCredentials exceptions raised
			// above from being wrapped by the generic handler below.
			throw e;
		} catch (Exception e) {
			logger.error("AuthenticationServiceException caugth", e);
			// Any other failure, including a runtime error from passwdAuthWithSecrets, is reported
			// as a service failure rather than a credential failure.
			throw new AuthenticationServiceException("Unable To authenticate to LDAP", e);
		}

		return vo;
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * Returns a Collection of SVSGrantedAuthorities
	 */
	public Collection<SVSGrantedAuthority> getAuthorities() {

		Collection<SVSGrantedAuthority> set = new HashSet<SVSGrantedAuthority>();
		// getGroupAccess returns an empty list instead of throwing, so a repository failure ends
		// in an empty authority set here.
		List<FormActionVO> list = getGroupAccess();

		if (list.size() < 1) {

			if (logger.isDebugEnabled()) logger.debug("No GroupAccess Items returned");
			return set;
		}

		FormActionVO vo = null;

		try {
			// An exception part way through stops the loop; the catches below only log it, so the
			// authorities added before the failure are still returned.
			for (int i = 0; i < list.size(); i++) {
				vo = list.get(i);
				if (logger.isDebugEnabled()) {
					logger.debug("Adding Authority  ID: [{}];  Description: [{}]", vo.getFormActionID(),
							vo.getFormActionDesc());
				}
				
				// The form action id is turned into its decimal string and looked up in
				// authorityMapper. With the map {"45":"ADMIN"}, id 45 becomes "ADMIN" and an
				// unmapped id 12 stays "12".
				String tempAuthority = Integer.toString(vo.getFormActionID().intValue());
				String authority;
				if(this.authorityMapper.containsKey(tempAuthority)) {
					authority = this.authorityMapper.get(tempAuthority);
					if (logger.isDebugEnabled()) {
						logger.debug("Mapping Authority  From: [{}]  TO: [{}]", tempAuthority, authority);
					}
				} else {
					authority = tempAuthority;
				}				
				set.add(new SVSGrantedAuthority(vo.getFormActionDesc(), authority));
			}
		} catch (NumberFormatException e) {
			logger.error("Oh Oh, did we get a good FormAction ID?", e);
		} catch (Exception e) {
			logger.error("Oh Oh, problem building SVSGrantedAuthorites ");
		}

		return set;
	}

	public AuthenticationUtil getAuthUtil() {
		return authUtil;
	}

	public SecurityRepository getRepository() {
		return repository;
	}

	public String getSigonoId(String username) {
		// Uses the same qualification as authenticateB2BUser but upper-cases the result, so "jdoe"
		// yields the upper-case form of the qualified id.
		return AuthenticationUtil.getAuthenticationUser(username, this.appId, this.getSkin()).toUpperCase();
	}

	public String getSkin() {
		return skin;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAuthUtil(AuthenticationUtil authUtil) {
		this.authUtil = authUtil;
	}

	public void setCredentials(SignonB2BUserResponse vo, SVSCredentials credentials) {
		// A B2B sign-on carries no location, so the location id is set to an empty string.
		credentials.setLocationId("");
		credentials.setUserName(vo.getFirstName() + " " + vo.getLastName());

		String locale = vo.getLocale();

		logger.debug("Locale from SOA is: {}", locale);
		if (locale != null) {
			// Only a two-part value such as "en_US" sets Locale("en","US"); "en" or "en_US_POSIX"
			// leaves the credentials' existing locale unchanged.
			String[] parts = locale.split("_");
			if (parts.length == 2) {
				credentials.setLocale(new Locale(parts[0], parts[1]));
			}
		}
	}

	private void setCredentials(Locdef locdef, SVSCredentials credentials) {
		// A flag is true only when its trimmed value is exactly "Y"; the white-list flag below is
		// compared without trimming.
		credentials.setDisplayForgotPassword(locdef.getDisplayForgotPW().trim().equals("Y"));
		credentials.setForceEmailAsUsername(locdef.getEmailAddressIsSigneonID().trim().equals("Y"));

		// Both flags are reset to false on every load, so values left over from an earlier call on
		// the same credentials do not carry forward.
		credentials.setAccountLocked(false);
		credentials.setAccountExpired(false);

		// load up our password settings from the locdef
		credentials.setPasswordMaxLength(locdef.getMaxPasswordLength());
		credentials.setPasswordMinCapitals(locdef.getPasswordMinCapitals());
		credentials.setPasswordMinLength(locdef.getMinPasswordLength());
		credentials.setPasswordMinNumerics(locdef.getPasswordMinNumerics());
		credentials.setPasswordMinSpecialChars(locdef.getPasswordMinSpecialChar());
		credentials.setSpecialCharSet(locdef.getPasswordSpecialCharSet());
		credentials.setCookieTimeToLive(locdef.getLocTimeout());

		credentials.setWhiteListDomainActive(locdef.getWhiteListDomain().equals("Y"));

	}

	public void setCredentials(UserVO userVo, SVSCredentials credentials) {

		// Load our location object
		Locdef locdef;
		try {
			// The location is fetched before any field is set, so a failed lookup throws without
			// partly filling the credentials.
			locdef = repository.getLocation(userVo.getLocId());
		} catch (SVSRestException e) {
			logger.error("SVSRestException ReturnCode: [{}]", e.getReturnCode());
			logger.error("SVSRestException ReturnMessage: [{}]", e.getReturnMessage());
			logger.error("Oh Oh, it appears this user is not configured with a location!", e);
			throw new AuthenticationServiceException(e.getMessage());
		}

		// Setup our credentials
		credentials.setLocationId(userVo.getLocId());
		credentials.setUserName(userVo.getUserName());
		credentials.setGroupInternal(userVo.getGroupInternal().equalsIgnoreCase("Y"));
		
		if (!StringUtils.isEmpty(userVo.getLocale())) {
			// Spring parses values such as "fr_CA" into a Locale; an empty or null value falls
			// back to Locale.US below.
			credentials.setLocale(StringUtils.parseLocaleString(userVo.getLocale()));
		} else {
			logger.warn("No Locale Found in UserVO userID: [{}]", userVo.getUserId());
			logger.warn("Setting to Default");
			credentials.setLocale(Locale.US);
		}

		// Setup our credentials based on the location object
		setCredentials(locdef, credentials);
	}

	public void setRepository(SecurityRepository repository) {
		this.repository = repository;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public void setStickMan() {
		logger.info("inside stick Man");
		SVSSecurityUtils.setupStickMan();
	}

	/**
	 * Performs the sign-on and maps the repository's error codes to
	 * authentication exceptions.
	 */
	protected SignonB2BUserResponse signonB2BUser(AuthenticatedUser user, String ipAddress) {

		SignonB2BUserResponse vo = null;
		try {
			logger.info("Inside Sign on User Method.. start");
			// The user and group ids come from the AuthenticatedUser that authenticateB2BUser
			// already checked, so the user id is non-null here.
			vo = repository.signonB2BUser(user.getUserId(), user.getGroupId(), ipAddress);
			logger.debug("B2B vo is: {}", vo);
			logger.info("Inside Sign on User Method.. end");
		}
		catch (SVSRestException e) {

			if ("2005".equals(e.getReturnCode())) {
				logger.info("Expired Password");
				List<UserVO> list;
				try {
					// For code "2005" the exception body is read as a list of UserVO, and its
					// first entry is attached to the ExpiredPasswordException so the caller knows
					// which user must change the password.
					list = e.getBody(UserVO.class);
					throw new ExpiredPasswordException("Expired Password", list.get(0));
				} catch (JsonParseException e1) {
					throw new AuthenticationServiceException("JsonParseException", e1);
				} catch (JsonMappingException e1) {
					throw new AuthenticationServiceException("JsonMappingException", e1);
				} catch (IOException e1) {
					throw new AuthenticationServiceException("IOException", e1);
				}

			} else if ("2003".equals(e.getReturnCode())) {
				logger.info("Bad IP Address: '{}'", ipAddress);
				// Code "2003" from sign-on is reported as a rejected IP address, while the same
				// code from badB2BSignonAttempt means a locked account.
				throw new BadIPAddressException("Bad IP[ " + ipAddress + "]", e);

			} else if ("2003".equals(String.valueOf(e.getReturnCode()))) {
				logger.info("User ID: {} is Locked ", user.getUserId());
				throw new LockedException(user.getUserId(), e);
			}
			else if ("2002".equals(e.getReturnCode())) {
				logger.info("User ID: '{}' is InActive", user.getUserId());
				throw new DisabledException(user.getUserId() + " is InActive ", e);

			} else {
				logger.error("Unexepected SVSRestExeption. Code: [{}], Message: [{}]", e.getReturnCode(), e.getMessage());
				if (null != e.getCause()) {
					logger.error("Root Cause Message: [{}]", e.getCause().getMessage());
					logger.error("Cause", e.getCause());
				}
				// Unknown codes keep the SVSRestException as the cause, so its return code can
				// still be read upstream.
				throw new AuthenticationServiceException(e.getMessage(), e);
			}

		} catch (Exception e) {
			// Exceptions thrown inside the SVSRestException handler above do not reach this catch,
			// so only failures of the repository call itself are wrapped here.
			logger.error("Unexpected Exception", e);
			throw new AuthenticationServiceException(e.getMessage(), e);
		}

		// A null response without an exception is treated as a service failure, so callers never
		// get a null response.
		if (null == vo) throw new AuthenticationServiceException("Unable to retrieve UserVO from signonUser");

		return vo;
	}

	public IApplicationAccessModel authorizeApplicationAccess() {

		// Starts as an empty model so that a repository failure, which is only logged, still
		// returns a usable object instead of null.
		IApplicationAccessModel accessModel = new ApplicationAccessModel();
		try {
			accessModel = new ApplicationAccessModel(repository.authorizeApplicationAccess());
		} catch (SVSRestException e) {
			logger.error("SVSRestException: Code: '{}', Message: '{}', FullStack: ", e.getReturnCode(), e.getMessage(),
					e);
		} catch (Exception e) {
			logger.error("Unknown error", e);
		}

		return accessModel;
	}

	public List<FormActionVO> getGroupAccess() {

		// The empty list is returned when the repository call fails, and getAuthorities relies on
		// that.
		List<FormActionVO> list = new ArrayList<FormActionVO>();
		try {
			list = repository.getGroupAccess();
		} catch (SVSRestException e) {
			logger.error("SVSRestException: Code: '{}', Message: '{}', FullStack: ", e.getReturnCode(), e.getMessage(),
					e);
		} catch (Exception e) {
			logger.error("Unknown error", e);
		}
		return list;
	}

	public Map<String, String> getAuthorityMapper() {
		return authorityMapper;
	}

	public void setAuthorityMapper(Map<String, String> authorityMapper) {
		this.authorityMapper = authorityMapper;
	}
}
