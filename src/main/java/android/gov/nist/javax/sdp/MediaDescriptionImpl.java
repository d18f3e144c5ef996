package android.gov.nist.javax.sdp;

import android.gov.nist.javax.sdp.fields.MediaField;
import android.gov.nist.javax.sdp.fields.SsrcField;
import android.javax.sdp.Media;
import android.javax.sdp.MediaDescription;
import android.javax.sdp.Ssrc;

/**
 * One m= section of a session description, with the y= (SSRC) field that GB28181 adds to it.
 */
public class MediaDescriptionImpl implements MediaDescription {

    protected MediaField mediaField;
    protected SsrcField ssrcField;

    public MediaDescriptionImpl(MediaField mediaField) {
        this.mediaField = mediaField;
    }

    public Media getMedia() {
        return mediaField;
    }

    public Ssrc getSsrc() {
        return ssrcField;
    }

    public void setSsrc(SsrcField ssrcField) {
        this.ssrcField = ssrcField;
    }
}
