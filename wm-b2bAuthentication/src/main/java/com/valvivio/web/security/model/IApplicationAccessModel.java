package com.valvivio.web.security.model;

import com.valvivio.core.xml.components.security.RdbmsEnvVO;
import com.valvivio.core.xml.components.security.UserVO;

import java.util.List;

/**
 * Whether the current principal may use the application, and as which user in which environments.
 */
public interface IApplicationAccessModel {

	boolean isAuthorized();

	UserVO getUser();

	List<RdbmsEnvVO> getEnviornments();

	int getLastUserEnviornemnt();
}
