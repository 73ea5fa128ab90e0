package com.valvivio.web.module.wm_b2bAuthentication.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * The Class BadEnvironmentException.
 */
public class BadEnvironmentException extends AuthenticationException
{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 3483152544248993364L;

    /**
     * Instantiates a new bad environment exception.
     *
     * @param msg the msg
     */
    public BadEnvironmentException(String msg)
    {
        super(msg);
    }

}
