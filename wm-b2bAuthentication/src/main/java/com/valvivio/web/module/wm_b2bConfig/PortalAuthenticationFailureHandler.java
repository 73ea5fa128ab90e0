/*
 * Routes a failed login by exception type. An expired-credentials failure sends the browser a
 * redirect to the expired-password page. Every other failure is forwarded server-side to an error
 * path named after the exception class, and the stack trace is first printed to standard output.
 */
package com.valvivio.web.module.wm_b2bConfig;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;

public class PortalAuthenticationFailureHandler implements AuthenticationFailureHandler
{

	@Override
	public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception)
			throws IOException, ServletException
	{
		//FIXME : QUITAR EL HARDCODE... PEDIR A DELEGATE
		String typeofException = exception.getClass().getSimpleName();
		
		StringBuilder redirectTo = new StringBuilder();
		// The target is built from the simple class name, so a BadCredentialsException forwards to
		// "/signonError/BadCredentialsException".
		redirectTo.append("/signonError/"+typeofException);
		
		System.out.println("In PortalAuthenticationFailureHandler ");
		outException(exception);
		// isInstance also matches subclasses, which are then logged under the base name assigned
		// on the next line.
		if(CredentialsExpiredException.class.isInstance(exception)){
			typeofException="CredentialsExpiredException";
			System.out.println("Typof Exception [ "+ typeofException+"]");
			System.out.println("Redirect to ["+ request.getContextPath() +"/expiredpassword"+"]");
			response.sendRedirect(request.getContextPath() +"/expiredpassword");
		} else {
		
			System.out.println("Typof Exception [ "+ typeofException+"]");
			System.out.println("Forwarding to ["+ redirectTo.toString()+"]");
			request.setAttribute("exception", exception);
			// A dispatcher path is relative to the context, unlike sendRedirect above, which needs
			// the context path prepended. The exception attribute lets the error view read it.
			request.getRequestDispatcher(redirectTo.toString()).forward(request, response);
		}
		    
	}

	private void outException(AuthenticationException exception)
	{
		// Prints one line per stack frame, giving the class, line and method of each.
		for(StackTraceElement e : exception.getStackTrace()){
			System.out.println("Class:["+e.getClassName()+"] Line:[ "+ e.getLineNumber()+"] Method:["+e.getMethodName()+"]");
		}
		
	}

}
