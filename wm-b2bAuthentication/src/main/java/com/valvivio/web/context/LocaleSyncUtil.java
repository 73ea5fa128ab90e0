package com.valvivio.web.context;

/**
 * Tells, for the current thread, whether the locale is to be taken from the authentication.
 */
public final class LocaleSyncUtil {

	private static final ThreadLocal<Boolean> SYNC_FROM_AUTH = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private LocaleSyncUtil() {
	}

	public static void setSyncLocaleFromAuth(boolean sync) {
		SYNC_FROM_AUTH.set(sync);
	}

	public static boolean syncLocaleFromAuth() {
		return SYNC_FROM_AUTH.get();
	}
}
