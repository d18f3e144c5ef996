package android.javax.sdp;

import java.io.Serializable;

/**
 * A media description of a session: its m= line and the GB28181 fields (y=, f=) that follow it.
 */
public interface MediaDescription extends Serializable {

    public Media getMedia();

    public Ssrc getSsrc();
}
