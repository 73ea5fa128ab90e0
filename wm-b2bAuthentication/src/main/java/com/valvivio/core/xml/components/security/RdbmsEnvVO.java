package com.valvivio.core.xml.components.security;

/**
 * A database environment a user may work in.
 */
public class RdbmsEnvVO {

	private final Integer envId;
	private final String envName;

	public RdbmsEnvVO(Integer envId, String envName) {
		this.envId = envId;
		this.envName = envName;
	}
}
