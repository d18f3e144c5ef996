package com.welravia.z.talklibrary.mp4;

import java.io.IOException;

/**
 * 视频文件的头部解析信息
 */
public class StreamInfo {

  
  private String profileLevel,pps,sps;

  
  private Mp4File mp4File;
  
  /**
   * Creates a new <code>StreamInfo</code> instance.
   * Opens the specified file and reads its AVC configuration.
   *
   * @param path a <code>String</code> value
   * @exception IOException if an error occurs
   */
  public StreamInfo( String path ) throws IOException {
  	mp4File = new Mp4File( path );

  	 
  	 try {
			mp4File.open();
		} catch (IOException e) {
			mp4File.close();
			throw e;
		}
  	 
  	 try {
  	  AvcConfigParser config = mp4File.getAvcConfig();
  	  
  	 	this.pps = config.getPps();
  	 	this.sps = config.getSps(); 
  	 	this.profileLevel = config.getProfileLevel();
  	 } finally {
    mp4File.close();
  	 }
    
    
  }

  public StreamInfo(String profileLevel, String sps, String pps){
  	this.profileLevel = profileLevel;
  	this.pps = pps;
  	this.sps = sps;
  }
  
  public String getProfileLevel() {
		return profileLevel;
	}

  public String getPps() {
		return pps;
	}

  public String getSps() {
		return sps;
	}

  
}
