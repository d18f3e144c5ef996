package android.gov.nist.javax.sdp;

import android.gov.nist.javax.sdp.fields.ConnectionField;
import android.gov.nist.javax.sdp.fields.MediaField;
import android.gov.nist.javax.sdp.fields.SDPField;
import android.gov.nist.javax.sdp.fields.SsrcField;
import android.javax.sdp.Connection;

import java.util.Vector;

/**
 * A parsed session description: the session's connection and its media descriptions. y= belongs
 * to the media description before it; fields with no use here are dropped.
 */
public class SessionDescriptionImpl {

    protected ConnectionField connectionImpl;
    protected Vector<MediaDescriptionImpl> mediaDescriptions = new Vector<>();

    public void addField(SDPField field) {
        if (field instanceof ConnectionField) {
            if (connectionImpl == null) {
                connectionImpl = (ConnectionField) field;
            }
        } else if (field instanceof MediaField) {
            mediaDescriptions.add(new MediaDescriptionImpl((MediaField) field));
        } else if (field instanceof SsrcField && !mediaDescriptions.isEmpty()) {
            mediaDescriptions.lastElement().setSsrc((SsrcField) field);
        }
    }

    public Connection getConnection() {
        return connectionImpl;
    }

    public Vector<MediaDescriptionImpl> getMediaDescriptions(boolean create) {
        return mediaDescriptions;
    }
}
