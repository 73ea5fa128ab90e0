/*
 * STAND-IN, not the real security REST service: answers from the stand-in data file (see
 * SecurityData) with the return codes the real service uses, and counts bad sign-on attempts in
 * memory.
 */
package com.valvivio.web.security.repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valvivio.core.xml.components.security.FormActionVO;
import com.valvivio.core.xml.components.security.Locdef;
import com.valvivio.core.xml.components.security.RdbmsEnvVO;
import com.valvivio.web.rest.exception.SVSRestException;
import com.valvivio.web.security.bean.SignonB2BUserResponse;
import com.valvivio.web.security.model.ApplicationAccessModel;
import com.valvivio.web.security.model.IApplicationAccessModel;
import com.valvivio.web.security.model.PortalSecurityPrincipal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.io.Resource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Return codes: 2001 unknown user, 2002 inactive user, 2003 address not allowed or account locked,
 * 2004 unknown location, 2005 expired password (the body is the user as a JSON list).
 */
public class SecurityRepository {

	private SecurityData data;
	private final Map<String, Integer> badAttempts = new ConcurrentHashMap<String, Integer>();

	public void setDataFile(Resource file) throws IOException {
		this.data = SecurityData.read(file);
	}

	public SignonB2BUserResponse signonB2BUser(String userId, String groupId, String ipAddress)
			throws SVSRestException {
		String name = data.signonNameOf(userId);
		SecurityData.User u = active(name);
		if (isLocked(name) || (u.ips != null && !u.ips.contains(ipAddress)))
			throw new SVSRestException("2003", "Sign-on refused for " + userId + " from " + ipAddress, null);
		if (u.passwordExpired) {
			try {
				String body = new ObjectMapper().writeValueAsString(Collections.singletonList(u.user));
				throw new SVSRestException("2005", "Password expired", body);
			} catch (JsonProcessingException e) {
				throw new SVSRestException("2000", e.getMessage(), null);
			}
		}
		badAttempts.remove(name);
		return new SignonB2BUserResponse(userId, name.toUpperCase(), u.firstName, u.lastName, u.user.getLocale());
	}

	public void badB2BSignonAttempt(String fullyQualifiedUserId) throws SVSRestException {
		String name = SecurityData.signonName(fullyQualifiedUserId);
		active(name);
		if (badAttempts.merge(name, 1, Integer::sum) >= data.lockAfter)
			throw new SVSRestException("2003", "Account locked: " + fullyQualifiedUserId, null);
	}

	public Locdef getLocation(String locId) throws SVSRestException {
		Locdef locdef = data.locations.get(locId);
		if (locdef == null) throw new SVSRestException("2004", "Unknown location " + locId, null);
		return locdef;
	}

	/** Application access of the principal in the current SecurityContext. */
	public IApplicationAccessModel authorizeApplicationAccess() throws SVSRestException {
		SecurityData.User u = data.users.get(data.signonNameOf(principal().getUserId()));
		if (u == null) throw new SVSRestException("2001", "Unknown user", null);
		List<RdbmsEnvVO> enviornments = new ArrayList<RdbmsEnvVO>();
		data.environments.forEach((id, name) -> enviornments.add(new RdbmsEnvVO(id, name)));
		return new ApplicationAccessModel(u.active, u.user, enviornments, u.lastEnviornment);
	}

	/** Form actions of the group of the principal in the current SecurityContext. */
	public List<FormActionVO> getGroupAccess() throws SVSRestException {
		List<FormActionVO> list = data.groupFormActions.get(principal().getGroupId());
		return list == null ? new ArrayList<FormActionVO>() : list;
	}

	private SecurityData.User active(String name) throws SVSRestException {
		SecurityData.User u = name == null ? null : data.users.get(name);
		if (u == null) throw new SVSRestException("2001", "Unknown user", null);
		if (!u.active) throw new SVSRestException("2002", "Inactive user " + name, null);
		return u;
	}

	private boolean isLocked(String name) {
		return badAttempts.getOrDefault(name, 0) >= data.lockAfter;
	}

	private static PortalSecurityPrincipal principal() throws SVSRestException {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth == null || !(auth.getPrincipal() instanceof PortalSecurityPrincipal))
			throw new SVSRestException("2001", "No portal principal", null);
		return (PortalSecurityPrincipal) auth.getPrincipal();
	}
}
