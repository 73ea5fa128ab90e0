/*
 * Serves GET /loadimage by decrypting the path parameter with a key tied to the caller's appId,
 * reading that file through a file helper and streaming its bytes back with a content type derived
 * from the decrypted path. Any exception along the way answers 404 instead. The logged base URLs
 * are the static values that ImageLoaderConfig overwrites at startup.
 */
package com.valvivio.web.module.wm_imageLoader;

import com.valvivio.core.file.GenericFileHelper;
import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.exceptions.GenericFileHelperException;
import com.valvivio.core.file.models.SVSFileModel;
import com.valvivio.core.restsec.util.EncryptionUtil;
import com.valvivio.web.module.wm_b2bAuthentication.delegate.SecurityDelegate;

import java.io.IOException;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ImageLoaderController {
	
	private Logger log=LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Properties bean named "wm-imageLoader"; here it only supplies artifactId and version for the
	 * start log line.
	 */
	@Resource(name="wm-imageLoader")
	private Properties pom;
	
	@Autowired
	private ImageLoaderConfig config;
	
	@Autowired
	private SecurityDelegate securityDelegate;
	
	/**
	 * Built once at field initialisation with the DEFAULT file system type and shared by every
	 * request to this controller.
	 */
	private GenericFileHelper gfh=new GenericFileHelper(FileSystemConstants.FILESYSTEM_TYPES.DEFAULT);
	
	@RequestMapping (value = "/loadimage", method=RequestMethod.GET)
	public void getImage(@RequestParam(value="path")String path,HttpServletResponse response,HttpServletRequest request)throws ServletException, IOException, GenericFileHelperException {
		
		log.info("showImage starts, image id: '{}', type: '{}' by: '{}:{}'",new Object[]{
				path,FileSystemConstants.FILESYSTEM_TYPES.DEFAULT,
				pom.getProperty("artifactId"),pom.getProperty("version")
		});
		
		// Both stay null until the try block assigns them.
		SVSFileModel newfile=null;
		String appId=null;
		try{
			appId=securityDelegate.getAppId();
			// The path parameter arrives AES-encrypted with a key derived from the caller's appId.
			// It must be decrypted before lookup, and another app's key yields no valid path.
			path=EncryptionUtil.decryptStringAES(path, EncryptionUtil.getEncryptionKey(appId));
			log.debug("path after decryption: '{}', using appId: '{}'",path,appId);
			// Looks the decrypted path up under the "/webdav/" root.
			newfile=gfh.getFile(new SVSFileModel("/webdav/",path));
			// The mime type is worked out from the decrypted path's extension, so this must follow
			// decryption.
			response.setContentType(request.getServletContext().getMimeType(path));
			// Guards against null here only. A null file still fails at write and lands in the
			// catch.
			log.info("Image: '{}|{}...{}', size: {} retrieved",FileSystemConstants.WEBDAV_URL,FileSystemConstants.WEBDAV_URL_FAILOVER,path,newfile==null?"N/A":newfile.getFileSize());
			response.getOutputStream().write(newfile.getFileBuffer());
		}catch(Exception e){
			log.error("Exception occured. Will findout reason soon. Stack trace: [{}]",e);
			// Decryption, lookup and write failures alike reach the client only as 404.
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		
		// Runs on success and failure alike.
		response.getOutputStream().close();
	}

}
