package com.valvivio.web.rest.exception;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * An error answer of a REST service: its return code, its message and its JSON body.
 */
public class SVSRestException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final String returnCode;
	private final String body;

	public SVSRestException(String returnCode, String returnMessage, String body) {
		super(returnMessage);
		this.returnCode = returnCode;
		this.body = body;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return getMessage();
	}

	/**
	 * Reads the body as a JSON array of the given type.
	 */
	public <T> List<T> getBody(Class<T> type) throws IOException {
		return MAPPER.readValue(body, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
	}
}
