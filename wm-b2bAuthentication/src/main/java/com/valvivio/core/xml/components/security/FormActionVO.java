package com.valvivio.core.xml.components.security;

/**
 * A form action a group may perform: its id and description.
 */
public class FormActionVO {

	private Integer formActionID;
	private String formActionDesc;

	public Integer getFormActionID() {
		return formActionID;
	}

	public String getFormActionDesc() {
		return formActionDesc;
	}
}
