package com.valvivio.core.file.models;

/**
 * A file of the file store: its directory, its name and, once fetched, its bytes.
 */
public class SVSFileModel {

	private final String directory;
	private final String name;
	private byte[] fileBuffer;

	public SVSFileModel(String directory, String name) {
		this.directory = directory;
		this.name = name;
	}

	public String getDirectory() {
		return directory;
	}

	public String getName() {
		return name;
	}

	public byte[] getFileBuffer() {
		return fileBuffer;
	}

	public void setFileBuffer(byte[] fileBuffer) {
		this.fileBuffer = fileBuffer;
	}

	public int getFileSize() {
		return fileBuffer == null ? 0 : fileBuffer.length;
	}
}
