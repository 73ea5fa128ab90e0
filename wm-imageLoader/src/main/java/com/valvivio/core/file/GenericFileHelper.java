package com.valvivio.core.file;

import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.exceptions.GenericFileHelperException;
import com.valvivio.core.file.models.SVSFileModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches files from the file store at FileSystemConstants.WEBDAV_URL, or from
 * WEBDAV_URL_FAILOVER when that fails.
 */
public class GenericFileHelper {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final FileSystemConstants.FILESYSTEM_TYPES type;

	public GenericFileHelper(FileSystemConstants.FILESYSTEM_TYPES type) {
		this.type = type;
	}

	/**
	 * Fills the model with the bytes of its directory and name under the store's URL, as the URL
	 * is at call time.
	 */
	public SVSFileModel getFile(SVSFileModel file) throws GenericFileHelperException {
		String path = file.getDirectory() + file.getName();
		try {
			file.setFileBuffer(read(FileSystemConstants.WEBDAV_URL + path));
		} catch (IOException e) {
			log.warn("{} store '{}' failed for '{}', trying the failover: {}", type, FileSystemConstants.WEBDAV_URL,
					path, e.toString());
			try {
				file.setFileBuffer(read(FileSystemConstants.WEBDAV_URL_FAILOVER + path));
			} catch (IOException e2) {
				throw new GenericFileHelperException("Unable to fetch '" + path + "'", e2);
			}
		}
		return file;
	}

	private static byte[] read(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
