package com.valvivio.web.util;

import java.util.List;

import org.springframework.util.AntPathMatcher;

/**
 * Web helpers.
 */
public final class SVSWebUtils {

	private static final AntPathMatcher MATCHER = new AntPathMatcher();

	private SVSWebUtils() {
	}

	/**
	 * Whether the URL matches one of the Ant-style patterns.
	 */
	public static boolean checkPath(List<String> patterns, String url) {
		for (String pattern : patterns) {
			if (MATCHER.match(pattern, url)) return true;
		}
		return false;
	}
}
