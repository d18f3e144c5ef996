/*
 * Field type exposing one string value; setting it may throw SdpException.
 */
package android.javax.sdp;

public interface Ssrc extends Field {
    public String getValue();

    public void  setValue(String value) throws SdpException;
}
