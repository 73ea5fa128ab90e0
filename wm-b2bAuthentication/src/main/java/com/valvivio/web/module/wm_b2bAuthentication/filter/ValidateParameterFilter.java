/*
 * Servlet filter that screens each request in two stages. The first stage checks the Referer
 * header. It applies only to authenticated users when validDomains is configured. A referrer
 * outside the listed domains triggers a redirect to a logout path. The second stage checks every
 * value of every request parameter against one case-insensitive pattern. The pattern matches
 * server-side include directives, script, iframe and applet markup, closing tags, event-handler
 * attributes and alert calls. If any value matches, the filter answers 403 instead of continuing.
 * The referrer check runs first, and a committed response stops all further work.
 */
package com.valvivio.web.module.wm_b2bAuthentication.filter;

import com.valvivio.web.security.util.SVSSecurityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;

public class ValidateParameterFilter  implements Filter 
{ 
	/**
	 * Comma-separated domain list; each entry is trimmed and lowercased when compared, and blank
	 * entries never match. When null, the referrer check is skipped.
	 */
	private String validDomains;
	/**
	 * Appended to the request's context path when the application is not deployed at the root.
	 */
	private String logoutPath;
	/**
	 * Used as the redirect target on its own when the context path is empty.
	 */
	private String portalLogoutPath;
		
	public String getValidDomains()
	{
		return validDomains;
	}
	
	public void setValidDomains(String validDomains)
	{
		this.validDomains = validDomains;
	}
	
    public String getLogoutPath()
	{
		return logoutPath;
	}
    

	public void setLogoutPath(String logoutPath)
	{
		this.logoutPath = logoutPath;
	}
	

	public String getPortalLogoutPath()
	{
		return portalLogoutPath;
	}
	

	public void setPortalLogoutPath(String portalLogoutPath)
	{
		this.portalLogoutPath = portalLogoutPath;
	}
	

	private static Logger logger = LoggerFactory.getLogger(ValidateParameterFilter.class);
	
	/**
	 * The pattern starts with ^.* and ends with .*$, so matches() accepts a value whenever any
	 * part of it contains one of the listed constructs.
	 */
	private String  serverSideDirectivesFileRetrievalPattern = 
			"^.*((?i)(<!--#include file=\".*\".*-->)|(?i)(<.*?javascript|.*?javascript:.*?|<.*?iframe|.*?applet|<.*?script|%3C.*?script|.*?</.*?|%3C%2F|.*?src=http:.*?|.*<A\\s*HREF=.*?|.*<img\\s*src=.*?)|" +
			"(?i)((onabort|oncancel|oncanplay|oncanplaythrough|onchange|onclick|onclose|oncontextmenu|oncuechange|ondblclick|ondrag|ondragend|ondragenter|ondragleave|ondragover|ondragstart|" +
			"ondrop|ondurationchange|onemptied|onended|oninput|oninvalid|onkeydown|onkeypress|onkeyup|onloadeddata|onloadedmetadata|onloadstart|onmousedown|onmousemove|onmouseout|onmouseover|" +
			"onmouseup|onmousewheel|onpause|onplay|onplaying|onprogress|onratechange|onreset|onseeked|onseeking|onselect|onshow|onstalled|onsubmit|onsuspend|ontimeupdate|onvolumechange|onwaiting|" +
			"onafterprint|onbeforeprint|onbeforeunload|onblur|onerror|onfocus|onhashchange|onload|onmessage|onoffline|ononline|onpagehide|onpageshow|onpopstate|onresize|onscroll|onstorage|onunload|onreadystatechange)\\s*=)|" +
			"(?i)(alert\\s*\\(.*?\\))).*$";
			
	/**
	 * DOTALL lets .* cross line breaks, so a payload placed after a newline is still found.
	 */
	private Pattern scanPattern = Pattern.compile(serverSideDirectivesFileRetrievalPattern, Pattern.DOTALL);
	
	public void init(FilterConfig filterConfig) throws ServletException
	{
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, 
            FilterChain filterChain) throws IOException, ServletException 
	{
		HttpServletRequest httprequst = (HttpServletRequest) request;
		HttpServletResponse httpresponse = (HttpServletResponse) response;
		//Below Method is to check referrer. If Invalid then it will redirect to Logout page.
		validateReferrer(httprequst,httpresponse);
		// A redirect issued by validateReferrer commits the response; continuing would write to a
		// response already sent.
		if (httpresponse.isCommitted())
		{
			return;
		}
		// sendError ends the request here; the chain is not called for a rejected request.
		if(IsInvalidParameterExistsInRequest(httprequst))
		{
			// Set HTTP status code to 403, means access is forbidden
			httpresponse.sendError(HttpServletResponse.SC_FORBIDDEN, "You are not allowed to access the server!");
		}
		else
		{
			filterChain.doFilter(request, response);
		}
	}
	
	public void destroy()
	{
	}
	
	private boolean isMatchFound(String regex,String input)
	{
			// Matches against the precompiled scanPattern.
			return scanPattern.matcher(input).matches();
	}
	
	private boolean IsInvalidParameterExistsInRequest(HttpServletRequest request)
	{
		boolean exist = false;
		Enumeration<String> parameter = request.getParameterNames();
		while(!exist && parameter.hasMoreElements())
		{
			String parameterName = parameter.nextElement();
			// A parameter can repeat; every value is checked, and the first match breaks out of
			// this loop. The exist flag then ends the outer loop too.
			for (String parameterValue : request.getParameterValues(parameterName))
			{
				if(parameterValue != null)
				{
					if(isMatchFound(serverSideDirectivesFileRetrievalPattern,parameterValue))
					{
						logger.info("Invalid Paramter Caught in Guard Filter (Guardfilter)! :: Name:[{}] Value:[{}]",
								parameterName, parameterValue);
						exist = true;
						break;
					}
				}
			}
		}
		return exist;
	}

	private void validateReferrer(HttpServletRequest request,HttpServletResponse response)
	{
		logger.info("Class: ValidateParameterFilter Method: validateReferrer starts");
		logger.debug("Valid domains are: " + validDomains);
		// Unauthenticated requests and an unset domain list skip the check entirely.
		if (SVSSecurityUtils.isAuthenticated() && validDomains != null)
		{
			boolean isValid=true;
			String referrer = request.getHeader("Referer");
			logger.debug("Header Referrer is: " + referrer);
			// A request without a Referer header keeps isValid true and is let through.
			if(referrer != null)
			{
				String[] domains = validDomains.split(",");
				// isValid ends false only when no entry matched. For example, with domains
				// "corp.test,other.test" and host app.corp.test, the first entry matches and the
				// loop breaks with isValid true.
				for (String validDomain : domains)
				{
					if(isReferrerFromDomain(referrer, validDomain))
					{
						isValid=true;
						break;
					}
					isValid=false;
				}
			}
			if(!isValid)
			{
				logger.error("Invalid Referrer Caught in Guard Filter, Referrer is: " + referrer);

				try {
					logger.info("Request Context path: "
							+ request.getContextPath());
					// An empty context path means the application is at the root, so the portal
					// logout path is used as given.
					if ("".equals(request.getContextPath())) {
						response.sendRedirect(portalLogoutPath);
					} else {
						response.sendRedirect(request.getContextPath()
								+ logoutPath);
					}
				} catch (Exception e) {
					logger.error("Exception occured while redirect User to Logout page in ValidateReferrer method. Exception message:  "
							+ e.getMessage());
					e.printStackTrace();
					// If the redirect fails, the authentication is cleared instead, and doFilter
					// then goes on to the parameter check because nothing was committed.
					SecurityContextHolder.getContext().setAuthentication(null);
				}
			}
		}

	}

	private boolean isReferrerFromDomain(String referrer, String validDomain)
	{
		// An empty entry, such as the one left by a trailing comma, is rejected before parsing.
		String domain = validDomain.trim().toLowerCase();
		if (domain.isEmpty())
		{
			return false;
		}
		try
		{
			URI uri = new URI(referrer.trim());
			String host = uri.getHost();
			if (host == null)
			{
				return false;
			}
			host = host.toLowerCase();
			// The port joins the host only when the referrer names one. Take a host app.corp.test
			// and port 8443. That gives the authority app.corp.test:8443, which matches the
			// entries corp.test and corp.test:8443. The endsWith checks add a leading dot, so
			// badcorp.test does not match corp.test.
			String authority = uri.getPort() == -1 ? host : host + ":" + uri.getPort();
			return host.equals(domain) || host.endsWith("." + domain)
					|| authority.equals(domain) || authority.endsWith("." + domain);
		}
		catch (URISyntaxException e)
		{
			return false;
		}
	}
}
