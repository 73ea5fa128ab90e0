/*
 * STAND-IN, not the real service: the data file that the stand-ins SecurityRepository and
 * AuthenticationUtil read in place of the security REST service and the LDAP/Active Directory.
 */
package com.valvivio.web.security.repository;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valvivio.core.xml.components.security.FormActionVO;
import com.valvivio.core.xml.components.security.Locdef;
import com.valvivio.core.xml.components.security.UserVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.Resource;

/**
 * users: by sign-on name in lower case; locations: by location id; groupFormActions: by group id;
 * environments: by environment id; lockAfter: the bad attempt that locks an account.
 */
public class SecurityData {

	public int lockAfter;
	public Map<Integer, String> environments;
	public Map<String, Locdef> locations;
	public Map<String, List<FormActionVO>> groupFormActions;
	public Map<String, User> users;

	/** A user: password, group, names, flags, the addresses allowed (any when none are listed). */
	public static class User {
		public String password;
		public String groupId;
		public String firstName;
		public String lastName;
		public boolean active;
		public boolean passwordExpired;
		public List<String> ips;
		public int lastEnviornment = 1;
		public UserVO user;
	}

	public static SecurityData read(Resource file) throws IOException {
		try (InputStream in = file.getInputStream()) {
			return new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS).readValue(in, SecurityData.class);
		}
	}

	/** The sign-on name of a fully qualified user id, as AuthenticationUtil builds it. */
	public static String signonName(String fullyQualifiedUserId) {
		return fullyQualifiedUserId.substring(0, fullyQualifiedUserId.lastIndexOf('@')).toLowerCase();
	}

	/** The sign-on name of the user with that user id, or null. */
	public String signonNameOf(String userId) {
		for (Map.Entry<String, User> e : users.entrySet()) {
			if (e.getValue().user.getUserId().equals(userId)) return e.getKey();
		}
		return null;
	}
}
