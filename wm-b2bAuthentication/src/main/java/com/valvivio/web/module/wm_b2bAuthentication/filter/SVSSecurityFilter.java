package com.valvivio.web.module.wm_b2bAuthentication.filter;

import com.valvivio.web.module.wm_b2bAuthentication.filter.callback.SecurityFilterCallback;

import java.util.List;

/**
 * The Interface SVSSecurityFilter.
 */
public interface SVSSecurityFilter
{
   
   /**
    * Gets the callbacks.
    *
    * @return the callbacks
    */
   List<SecurityFilterCallback> getCallbacks();
   
   /**
    * Sets the callbacks.
    *
    * @param callbacks the new callbacks
    */
   void setCallbacks(List<SecurityFilterCallback> callbacks);
}
