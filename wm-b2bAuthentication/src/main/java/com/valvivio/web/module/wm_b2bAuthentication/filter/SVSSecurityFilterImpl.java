package com.valvivio.web.module.wm_b2bAuthentication.filter;

import com.valvivio.web.module.wm_b2bAuthentication.filter.callback.SecurityFilterCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.web.filter.GenericFilterBean;

/**
 * The Class SVSSecurityFilterImpl.
 */
public abstract class SVSSecurityFilterImpl extends GenericFilterBean implements SVSSecurityFilter
{
    
    /** The callbacks. */
    private List<SecurityFilterCallback> callbacks = new ArrayList<SecurityFilterCallback>();

    /**
     * Call pre evaluate.
     *
     * @param request the request
     * @param response the response
     * @param chain the chain
     */
    protected void callPreEvaluate(ServletRequest request, ServletResponse response, FilterChain chain)
    {
        // execute the pre-processors necessary
        for (SecurityFilterCallback sfb : getCallbacks())
        {
            sfb.preEvaluate(request, response, chain);
        }
    }

    /**
     * Callbacks next filter.
     *
     * @param request the request
     * @param response the response
     * @param chain the chain
     * @return true, if successful
     */
    protected boolean callbacksNextFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    {
        for (SecurityFilterCallback sfb : getCallbacks())
        {
            if (!sfb.executeNextFilter(request, response, chain))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Next filter.
     *
     * @param request the request
     * @param response the response
     * @param chain the chain
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws ServletException the servlet exception
     */
    protected void nextFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException
    {
        if (callbacksNextFilter(request, response, chain))
        {
            chain.doFilter(request, response);
        }
    }

    /* (non-Javadoc)
     * @see com.valvivio.web.module.wm_b2bAuthentication.filter.SVSSecurityFilter#getCallbacks()
     */
    @Override
    public List<SecurityFilterCallback> getCallbacks()
    {
        return callbacks;
    }

    /* (non-Javadoc)
     * @see com.valvivio.web.module.wm_b2bAuthentication.filter.SVSSecurityFilter#setCallbacks(java.util.List)
     */
    @Override
    public void setCallbacks(List<SecurityFilterCallback> callbacks)
    {
        this.callbacks = callbacks;
    }

}
