package com.valvivio.web.module.wm_b2bConfig;

import com.valvivio.web.util.SVSStringUtils;
import com.valvivio.web.util.SVSWebUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.PortResolver;
import org.springframework.security.web.PortResolverImpl;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.security.web.util.UrlUtils;
import org.springframework.util.AntPathMatcher;

/**
 * Authentication success handler that drops the saved request when its
 * redirect URL matches one of the configured no-redirect paths, so the user
 * is not sent back to such a page after logging in.
 */
public class PortalAuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {
  private static Logger logger = LoggerFactory.getLogger(PortalAuthenticationSuccessHandler.class);
  private PortResolver portResolver = new PortResolverImpl();
  @Autowired
  private AntPathMatcher matcher;
  private Map<String, List<String>> cache = new ConcurrentHashMap<String, List<String>>();

  private List<String> noRedirect = new ArrayList<String>();

  private RequestCache requestCache = new HttpSessionRequestCache();

  public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws ServletException, IOException {
    SavedRequest savedRequest = requestCache.getRequest(request, response);
    logger.info("Authentication SUCCESS for: Request: {}, Response: {}", request, response);
    
    if (null != savedRequest && 
        (SVSWebUtils.checkPath(getNoRedirect(), savedRequest.getRedirectUrl()) || SVSWebUtils.checkPath(getAppendedList(request), savedRequest.getRedirectUrl()))){
      logger.warn("The saved request has a denied url redirect: [{}]", savedRequest.getRedirectUrl());
      logger.warn("Removing saved request");
      requestCache.removeRequest(request, response);
    }
    
    super.onAuthenticationSuccess(request, response, authentication);
  }
  
  private List<String> getAppendedList(HttpServletRequest request){
    //grab attributes
    int serverPort = portResolver.getServerPort(request);
    String scheme   = request.getScheme();
    String serverName = request.getServerName();
    
    //build a cacheKey
    String cacheKey = scheme + serverName + Integer.toString(serverPort);
    
    if (!cache.containsKey(cacheKey)){
      logger.info("Building new cacheKey for NoRedirect: [{}]", cacheKey);
      
      List<String> appendedList = new ArrayList<String>();
      Iterator<String> iterator = getNoRedirect().iterator();
      String path = null;
      
      while (iterator.hasNext()){
        try {
          //for each noRedirect entry, go ahead and append the context path
          path = SVSStringUtils.joinWith("/", request.getContextPath(), iterator.next());
          
          //then append the scheme, server, and port to create a legitimate path for checkPath
          appendedList.add(UrlUtils.buildFullRequestUrl(scheme, serverName, serverPort, path, null));
        } catch (Exception e) {
          logger.error("Oh oh!  Error while trying to build no redirect path: [{}]", path);
          logger.error("Exception", e);
          logger.error("Swallowing error and continuing.");
        }
      }
      //finally, the cacheKey gets a reference to the built list
      //this way, we don't have to complete this same process for every single
      //authentication attempt.  It really only needs to happen once for
      //every combination of Scheme://Server:Port
      cache.put(cacheKey, appendedList);
    }
    
    return cache.get(cacheKey);
  }

  public List<String> getNoRedirect(){
    return this.noRedirect;
  }
  
  public void setNoRedirect(List<String> noRedirect){
    this.noRedirect = noRedirect;
  }

}
