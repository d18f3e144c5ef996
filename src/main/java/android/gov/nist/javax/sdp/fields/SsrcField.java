/*
 * Holds the text of an SDP "y=" line and encodes it with the prefix and CRLF; getValue and
 * setValue wrap the ssrc string accessors, with setValue also rejecting null.
 */
package android.gov.nist.javax.sdp.fields;

import android.javax.sdp.SdpException;
import android.javax.sdp.Ssrc;

public class SsrcField extends SDPField implements Ssrc {

	protected String ssrcString;
    
	public SsrcField() {
		super("y=");
	}  

	public String encode() {
		return "y=" + ssrcString + "\r\n";
	}

	public String getSsrcString() {
		return ssrcString;
	}

	public String getValue() {
		return this.getSsrcString();
	}

	public void setSsrcString(String ssrcString) {
		this.ssrcString = ssrcString;
	}

	public void setValue(String value) throws SdpException {
		if (value == null)
			throw new SdpException("The value is  null");
		else
			this.setSsrcString(value);
	}
}
