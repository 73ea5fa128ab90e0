package com.valvivio.core.file.constants;

/**
 * Where files are fetched from. The WebDAV URLs are set once at start (see ImageLoaderConfig).
 */
public final class FileSystemConstants {

	/** The file store, for example http://host:port; a file's directory and name are appended. */
	public static String WEBDAV_URL;

	/** The file store used when WEBDAV_URL fails. */
	public static String WEBDAV_URL_FAILOVER;

	public enum FILESYSTEM_TYPES {
		DEFAULT
	}

	private FileSystemConstants() {
	}
}
