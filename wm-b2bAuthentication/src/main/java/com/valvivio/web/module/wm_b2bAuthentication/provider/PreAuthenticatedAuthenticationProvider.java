/*
 * Authentication provider that builds an SVSAuthenticationToken from a pre-authenticated request.
 * In headless mode it skips all checks and returns a token assembled from configured or default
 * headless credentials, authorities and principal. Otherwise it places the incoming
 * PreAuthenticatedAuthentication in the security context while the delegate is consulted. The
 * delegate decides whether application access is authorized, supplies the authorities and receives
 * the credentials built from the access model. The context is always cleared afterwards. The
 * caller must store the returned token itself. An unauthorized user yields null rather than an
 * exception.
 */
package com.valvivio.web.module.wm_b2bAuthentication.provider;

import com.valvivio.web.module.wm_b2bAuthentication.delegate.SecurityDelegate;
import com.valvivio.web.security.SVSCredentials;
import com.valvivio.web.security.SVSGrantedAuthority;
import com.valvivio.web.security.auth.token.PreAuthenticatedAuthentication;
import com.valvivio.web.security.auth.token.SVSAuthenticationToken;
import com.valvivio.web.security.model.IApplicationAccessModel;
import com.valvivio.web.security.model.PortalSecurityPrincipal;
import com.valvivio.web.security.util.SVSSecurityUtils;
import com.valvivio.web.util.EnviornmentSyncUtil;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The Class PreAuthenticatedAuthenticationProvider.
 */
public class PreAuthenticatedAuthenticationProvider extends AuthenticationProvider
{

    /** The logger. */
    protected final Log logger = LogFactory.getLog(getClass());

    /** The delegate. */
    private SecurityDelegate delegate;

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.security.authentication.AuthenticationProvider#authenticate(org.springframework.security.core.
     * Authentication)
     */
    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException
    {
        // Headless mode ignores the argument, which is why the filter can pass null here.
        if (isHeadless())
        {
            return generateHeadlessAuth();
        }

        PreAuthenticatedAuthentication preAuth = (PreAuthenticatedAuthentication) authentication;
        Authentication auth = null;
        // The pre-authentication is exposed in the context only for the delegate calls below; the
        // finally block removes it.
        SVSSecurityUtils.setAuthentication(preAuth);
        logger.info("I am in authenticate (1)");

        try
        {
            logger.info("I am in authenticate (2)");
            IApplicationAccessModel model = delegate.authorizeApplicationAccess();

            // When access is not authorized, auth stays null and null is returned without
            // throwing.
            if (model.isAuthorized())
            {
                logger.info("I am in authenticate(3)");
                PortalSecurityPrincipal psp = preAuth.getPrincipal();
                SVSCredentials credentials = new SVSCredentials(model);

                // fall back to the primary environment when the last used one is not available
                if (model.getEnviornments().size() < credentials.getLastUserEnviornemnt())
                {
                    logger.error("Secondary enviornments not available in this app, defaulting to primary");
                    // Example: the model lists 2 environments and the stored last environment is
                    // 3. Since 2 < 3, the value falls back to 1, and that value is then written
                    // into the request context.
                    credentials.setLastUserEnviornemnt(1);
                }
                EnviornmentSyncUtil.setRequestContextEnv(getRequest(), credentials.getLastUserEnviornemnt());

                Collection<SVSGrantedAuthority> authorities = delegate.getAuthorities();
                // The credentials are handed to the delegate before the token is built, so the
                // delegate and the token hold the same credentials instance.
                delegate.setCredentials(model.getUser(), credentials);

                logger.info("I am in authenticate()");
                auth = new SVSAuthenticationToken(psp, credentials, authorities);
            }

        }
        catch (AuthenticationException e)
        {
            logger.error("User authentication is invalid!", e);
            // Authentication failures pass through unchanged, so their specific subtype reaches
            // the caller.
            throw e;
        }
        catch (Exception e)
        {
            logger.error("Error attempting to signon user", e);
            // Any other failure, such as an exception from the delegate, is wrapped so that
            // callers only see AuthenticationException subtypes.
            throw new AuthenticationServiceException("Error attempting to signon user", e);
        }
        finally
        {
            // Runs on success, on failure and on return alike. The context is left empty, not
            // restored to any earlier value, so the caller must set the returned token.
            SVSSecurityUtils.setAuthentication(null);
        }

        return auth;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.security.authentication.AuthenticationProvider#supports(java.lang.Class)
     */
    @Override
    public boolean supports(Class<?> authentication)
    {
        // Accepts PreAuthenticatedAuthentication and any subclass of it.
        return (PreAuthenticatedAuthentication.class.isAssignableFrom(authentication));
    }

    /**
     * Gets the delegate.
     *
     * @return the delegate
     */
    public SecurityDelegate getDelegate()
    {
        return delegate;
    }

    /**
     * Sets the delegate.
     *
     * @param delegate the new delegate
     */
    public void setDelegate(SecurityDelegate delegate)
    {
        this.delegate = delegate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider#retrieveUser(java.lang
     * .String, org.springframework.security.authentication.UsernamePasswordAuthenticationToken)
     */
    @Override
    protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication)
            throws AuthenticationException
    {
        return null;
    }

}
