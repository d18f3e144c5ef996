package android.gov.nist.javax.sdp;

import android.gov.nist.javax.sdp.fields.ConnectionField;
import android.gov.nist.javax.sdp.fields.MediaField;
import android.gov.nist.javax.sdp.fields.MediaParameterField;
import android.gov.nist.javax.sdp.fields.SDPField;
import android.gov.nist.javax.sdp.fields.SessionNameField;
import android.gov.nist.javax.sdp.fields.SsrcField;
import android.javax.sdp.Connection;
import android.javax.sdp.SessionName;

import java.text.ParseException;
import java.util.Vector;

/**
 * A parsed session description: the session name, the session's connection and its media
 * descriptions. y= and f= belong to the media description before them; fields with no use here
 * are dropped.
 */
public class SessionDescriptionImpl {

    protected SessionNameField sessionNameImpl;
    protected ConnectionField connectionImpl;
    protected Vector<MediaDescriptionImpl> mediaDescriptions = new Vector<>();

    public void addField(SDPField field) throws ParseException {
        MediaDescriptionImpl current = mediaDescriptions.isEmpty() ? null : mediaDescriptions.lastElement();
        if (field instanceof SessionNameField) {
            sessionNameImpl = (SessionNameField) field;
        } else if (field instanceof ConnectionField) {
            if (connectionImpl == null) {
                connectionImpl = (ConnectionField) field;
            }
        } else if (field instanceof MediaField) {
            mediaDescriptions.add(new MediaDescriptionImpl((MediaField) field));
        } else if (field instanceof SsrcField || field instanceof MediaParameterField) {
            if (current == null) {
                throw new ParseException("Field " + field.encode().trim() + " before any m= line", 0);
            }
            if (field instanceof SsrcField) {
                current.setSsrc((SsrcField) field);
            } else {
                current.setMediaParameter((MediaParameterField) field);
            }
        }
    }

    public Connection getConnection() {
        return connectionImpl;
    }

    public SessionName getSessionName() {
        return sessionNameImpl;
    }

    public Vector<MediaDescriptionImpl> getMediaDescriptions(boolean create) {
        return mediaDescriptions;
    }
}
