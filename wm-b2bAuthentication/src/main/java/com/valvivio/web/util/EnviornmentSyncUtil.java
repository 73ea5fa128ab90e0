package com.valvivio.web.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the environment the user works in with the request.
 */
public final class EnviornmentSyncUtil {

	public static final String ENVIORNMENT_ATTRIBUTE = EnviornmentSyncUtil.class.getName() + ".ENV";

	private EnviornmentSyncUtil() {
	}

	public static void setRequestContextEnv(HttpServletRequest request, int enviornment) {
		request.setAttribute(ENVIORNMENT_ATTRIBUTE, enviornment);
	}
}
