/*
 * Spring Security authentication failure that carries a message and, through the second
 * constructor, an underlying cause; it adds no behavior of its own.
 */
package com.valvivio.web.module.wm_b2bAuthentication.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * The Class BadIPAddressException.
 */
public class BadIPAddressException extends AuthenticationException
{
   
   private static final long serialVersionUID = 3113346114610451800L;

   public BadIPAddressException(String msg)
   {
      super(msg);
   }

   public BadIPAddressException(String msg, Throwable e)
   {
      super(msg, e);
   }

}
