/*
 * STAND-IN, not the real LDAP/Active Directory authentication: checks the passwords of the users
 * in the stand-in data file (see SecurityData).
 */
package com.valvivio.core.externalauth.util;

import com.valvivio.core.externalauth.model.AuthenticatedUser;
import com.valvivio.web.security.repository.SecurityData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

public class AuthenticationUtil {

	private SecurityData data;

	public void setDataFile(Resource file) throws IOException {
		this.data = SecurityData.read(file);
	}

	/**
	 * The id a user authenticates under in an application: "user@appId", or "user@appId.skin"
	 * with a skin.
	 */
	public static String getAuthenticationUser(String username, String appId, String skin) {
		return username + "@" + appId + (StringUtils.hasLength(skin) ? "." + skin : "");
	}

	/**
	 * Checks the Base64 of the UTF-8 password of a fully qualified user id.
	 */
	public AuthenticatedUser passwdAuthWithSecrets(String fullyQualifiedUserId, String base64Password) {
		SecurityData.User u = data.users.get(SecurityData.signonName(fullyQualifiedUserId));
		if (u == null) return new AuthenticatedUser(null, null, false);
		String password = new String(Base64.decodeBase64(base64Password), StandardCharsets.UTF_8);
		if (!u.password.equals(password)) return new AuthenticatedUser(null, null, true);
		return new AuthenticatedUser(u.user.getUserId(), u.groupId, false);
	}
}
