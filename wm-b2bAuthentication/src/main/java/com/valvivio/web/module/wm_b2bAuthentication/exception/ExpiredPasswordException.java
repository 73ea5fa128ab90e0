/*
 * Account-status authentication failure that also carries a UserVO. The value object is stored at
 * construction and read back through getUserVo, so a handler catching it gets the user as well as
 * the message.
 */
package com.valvivio.web.module.wm_b2bAuthentication.exception;

import com.valvivio.core.xml.components.security.UserVO;

import org.springframework.security.authentication.AccountStatusException;

/**
 * The Class ExpiredPasswordException.
 */
public class ExpiredPasswordException extends AccountStatusException
{
	
	private static final long serialVersionUID = 1888766083943264439L;
	private UserVO userVo = null;

	public ExpiredPasswordException(String msg, UserVO vo)
	{
		super(msg);
		setUserVo(vo);
	}

	/**
	 * @return the userVo
	 */
	public UserVO getUserVo()
	{
		return userVo;
	}

	/**
	 * @param userVo the userVo to set
	 */
	public void setUserVo(UserVO userVo)
	{
		this.userVo = userVo;
	}


}
