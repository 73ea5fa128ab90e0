/*
 * Takes the primary and failover image URLs from the b2b.image.url properties through setter
 * injection and copies each into the matching static field of FileSystemConstants, logging the old
 * and new value, so code reading those statics sees the configured URLs.
 */
package com.valvivio.web.module.wm_imageLoader;

import com.valvivio.core.file.constants.FileSystemConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Value;

@Configurable
public class ImageLoaderConfig {
	
	private Logger log=LoggerFactory.getLogger(this.getClass());
	
	private String imgUrl;
	
	private String imgUrlFailover;

	public String getImgUrl() {
		return imgUrl;
	}

	@Value("${b2b.image.url}")
	public void setImgUrl(String imgUrl) {
		this.imgUrl=imgUrl;
		String current=FileSystemConstants.WEBDAV_URL;
		// Changes a shared static, so reads made before this setter runs get the previous default.
		FileSystemConstants.WEBDAV_URL=imgUrl;
		log.info("Default WEBDAV_URL: '{}' is reset to: '{}'",current,imgUrl);
	}

	@Value("${b2b.image.url.failover}")
	public void setImgUrlFailover(String imgUrlFailover) {
		this.imgUrlFailover=imgUrlFailover;
		String current=FileSystemConstants.WEBDAV_URL_FAILOVER;
		// Same ordering rule as the primary URL.
		FileSystemConstants.WEBDAV_URL_FAILOVER=imgUrlFailover;
		log.info("Default WEBDAV_URL_FAILOVER: '{}' is reset to: '{}'",current,imgUrlFailover);
	}

	public String getImgUrlFailover() {
		return imgUrlFailover;
	}

	
	
}
