/*
 * Reads SPS and PPS from the avcC record of an MP4 file the caller has opened: the constructor
 * scans forward from 8 bytes past the given box offset for the bytes "avcC", then reads one
 * length-prefixed SPS and one PPS, throwing IOException if either step fails. The getters give
 * them as unwrapped Base64, and SPS bytes 1 to 3 as hex.
 */
package com.welravia.z.talklibrary.mp4;

import android.util.Base64;

import java.io.IOException;
import java.io.RandomAccessFile;

class AvcConfigParser {

  private RandomAccessFile file;

  private byte[]          tagBuffer  = new byte[4];
  private long            boxOffset  = 0;

  private byte[]          sps, pps;
  private int        			spsLength,ppsLength;
  
  public AvcConfigParser(RandomAccessFile file, long offset) throws IOException {
  	this.file = file;
  	this.boxOffset = offset;
  	  	
  	if (!findAvcBox() || !readParameters()) {
  	  throw new IOException("No readable avcC box");
  	}
  }
  
  /**
   * Each byte becomes two lowercase hex digits, e.g. 0x4D 0x40 0x1F gives "4d401f".
   */
  private static String toHex(byte[] bytes, int offset, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset+len; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() < 2) hex = "0" + hex;		
			sb.append(hex);
		}
		return sb.toString();
	}
  
  private boolean readParameters(){
  	  	
    boolean result = false;

    try {
      //skip configuration header
      file.skipBytes( 7);
      
      // Only one byte is read as the length, and the & 0xFF mask keeps it in 0 to 255.
      spsLength = file.readByte() & 0xFF;
      sps = new byte[spsLength];
       
      file.read(sps, 0, spsLength);

      //skip pps count
      file.skipBytes( 2);
      

      ppsLength = file.readByte() & 0xFF;

      pps = new byte[ppsLength];
       
      file.read(pps, 0, ppsLength);

      result = true;
    }
    catch( IOException e ) {
    	// 解析失败时返回false
    }

    return result;
  }



  private boolean findAvcBox() {
    try{
		
    	file.seek(boxOffset+8);
    	
      // 逐字节查找"avcC"标记
      while( true ) {
        // End of file before the tag is found makes the constructor throw.
        int ch = file.read();
        if( ch == -1 )
          return false;
        if( ch != 'a' )
          continue;

        file.read(tagBuffer, 0, 3);
      
        if( tagBuffer[0]=='v' && tagBuffer[1]=='c' && tagBuffer[2]=='C' )
          return true;
      }
       
    }
    catch(IOException e ) {
      return false;
    }
  }

	/**
	 * Needs an SPS of at least 4 bytes; a shorter one makes toHex index past the array.
	 */
	public String getProfileLevel() {
		return toHex(sps, 1, 3);
	}

	public String getPps() {
		return Base64.encodeToString(pps, 0, ppsLength, Base64.NO_WRAP);    
	}

	public String getSps() {		
		return Base64.encodeToString(sps, 0, spsLength, Base64.NO_WRAP);       
	}

}
