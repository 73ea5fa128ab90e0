/*
 * Servlet filter that puts an authentication into the security context when none is present, then
 * continues the chain. Registered SecurityFilterCallback instances run in two places. Their
 * preEvaluate methods run first. Each one's executeNextFilter is then asked, through nextFilter in
 * the base class, whether the chain may go on. Only when the filter's headless flag is set does it
 * call the provider. The provider returns a generated token when its own headless flag is set.
 * Otherwise the context receives null. Any failure is logged and swallowed, so the request still
 * reaches the next filter.
 */
package com.valvivio.web.module.wm_b2bAuthentication.filter;

import com.valvivio.web.module.wm_b2bAuthentication.provider.PreAuthenticatedAuthenticationProvider;
import com.valvivio.web.security.util.SVSSecurityUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;

/**
 * The Class PreAuthenticationFilter.
 */
public class PreAuthenticationFilter extends SVSSecurityFilterImpl
{

    /** The provider. */
    private PreAuthenticatedAuthenticationProvider provider;

    /** The headless. */
    private boolean headless;

    /** The logger. */
    private static Logger logger = LoggerFactory.getLogger(PreAuthenticationFilter.class);

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse,
     * javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException
    {
        // Runs before the authentication check, so callbacks see the request while the context
        // still holds no authentication from this filter.
        callPreEvaluate(request, response, chain);

        logger.info("***************************************");
        logger.info("***************************************");
        logger.info("PreAuthenticated Authentication Filter");

        HttpServletRequest hRequest = (HttpServletRequest) request;

        try
        {
            if (!SVSSecurityUtils.isAuthenticated())
            {
                Authentication auth = null;
                if (isHeadless())
                {
                    auth = getProvider().authenticate(null);
                }
                // When the filter is not headless, auth stays null, so this stores null rather
                // than leaving the context untouched.
                SVSSecurityUtils.setAuthentication(auth);
                try
                {
                    // With true, a session is created if the request has none. The servlet API
                    // throws IllegalStateException if the response is already committed, and that
                    // case is only logged.
                    hRequest.getSession(true);
                }
                catch (IllegalStateException e)
                {
                    logger.error("Unable to create session", e);
                }
            }

        }
        catch (Exception e)
        {
            // Swallowing here means an authentication failure never stops the request; it goes on
            // unauthenticated.
            logger.error(e.getMessage(), e);
        }

        // The chain continues only if every callback's executeNextFilter returns true; the first
        // false ends processing of this request here.
        nextFilter(request, response, chain);
        return;

    }

    /**
     * Gets the provider.
     *
     * @return the provider
     */
    public PreAuthenticatedAuthenticationProvider getProvider()
    {
        return provider;
    }

    /**
     * Sets the provider.
     *
     * @param provider the new provider
     */
    public void setProvider(PreAuthenticatedAuthenticationProvider provider)
    {
        this.provider = provider;
    }

    /**
     * Checks if is headless.
     *
     * @return true, if is headless
     */
    public boolean isHeadless()
    {
        return headless;
    }

    /**
     * Sets the headless.
     *
     * @param headless the new headless
     */
    public void setHeadless(boolean headless)
    {
        this.headless = headless;
    }

}
