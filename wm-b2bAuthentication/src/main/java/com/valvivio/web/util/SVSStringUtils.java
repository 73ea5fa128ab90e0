package com.valvivio.web.util;

/**
 * String helpers.
 */
public final class SVSStringUtils {

	private SVSStringUtils() {
	}

	/**
	 * Joins the non-empty parts with the separator, never doubling it: ("/", "/portal", "/logout")
	 * and ("/", "/portal", "logout") both give "/portal/logout", ("/", "", "/logout") gives "/logout".
	 */
	public static String joinWith(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.isEmpty()) continue;
			boolean endsWith = sb.length() > 0 && sb.toString().endsWith(separator);
			boolean startsWith = part.startsWith(separator);
			if (sb.length() > 0 && !endsWith && !startsWith) sb.append(separator);
			sb.append(endsWith && startsWith ? part.substring(separator.length()) : part);
		}
		return sb.toString();
	}
}
