/*
 * Holds a user's application access: whether access is granted, the user, the environments the
 * user may work in and the last one used.
 */
package com.valvivio.web.security.model;

import com.valvivio.core.xml.components.security.RdbmsEnvVO;
import com.valvivio.core.xml.components.security.UserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Application access as the security service answers it. The no-argument model denies access.
 */
public class ApplicationAccessModel implements IApplicationAccessModel {

	private boolean authorized;
	private UserVO user;
	private List<RdbmsEnvVO> enviornments = new ArrayList<RdbmsEnvVO>();
	private int lastUserEnviornemnt = 1;

	/**
	 * Denies access: authorized is false, the user is null, the environment list is empty and the
	 * last environment is 1.
	 */
	public ApplicationAccessModel() {
	}

	public ApplicationAccessModel(boolean authorized, UserVO user, List<RdbmsEnvVO> enviornments,
			int lastUserEnviornemnt) {
		this.authorized = authorized;
		this.user = user;
		this.enviornments = enviornments;
		this.lastUserEnviornemnt = lastUserEnviornemnt;
	}

	public ApplicationAccessModel(IApplicationAccessModel model) {
		// Copies the values of any other model, but keeps its environment list by reference, so
		// both models share one list.
		this(model.isAuthorized(), model.getUser(), model.getEnviornments(), model.getLastUserEnviornemnt());
	}

	@Override
	public boolean isAuthorized() {
		return authorized;
	}

	@Override
	public UserVO getUser() {
		return user;
	}

	@Override
	public List<RdbmsEnvVO> getEnviornments() {
		return enviornments;
	}

	@Override
	public int getLastUserEnviornemnt() {
		return lastUserEnviornemnt;
	}
}
