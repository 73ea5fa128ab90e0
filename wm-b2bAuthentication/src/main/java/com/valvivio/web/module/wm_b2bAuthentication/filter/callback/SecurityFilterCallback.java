package com.valvivio.web.module.wm_b2bAuthentication.filter.callback;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The Interface SecurityFilterCallback.
 */
public interface SecurityFilterCallback
{

    /**
     * Pre evaluate.
     *
     * @param request the request
     * @param response the response
     * @param chain the chain
     */
    void preEvaluate(ServletRequest request, ServletResponse response, FilterChain chain);

    /**
     * Execute next filter.
     *
     * @param request the request
     * @param response the response
     * @param chain the chain
     * @return true, if successful
     */
    boolean executeNextFilter(ServletRequest request, ServletResponse response, FilterChain chain);

}
