/*
 * Checks the SDP parser and the f= media parameter field on GB28181-style descriptions. One full
 * invite is parsed for address, port, transport and SSRC, one field is encoded from a format name,
 * and one malformed f= line must raise ParseException.
 */
package android.gov.nist.javax.sdp.parser;

import android.gov.nist.javax.sdp.MediaDescriptionImpl;
import android.gov.nist.javax.sdp.SessionDescriptionImpl;
import android.gov.nist.javax.sdp.fields.MediaParameterField;

import org.junit.Test;

import java.text.ParseException;

import static org.junit.Assert.assertEquals;

public class SDPAnnounceParserTest {

    /**
     * CRLF-separated invite whose m= line uses the given transport, followed by the y= and f=
     * lines.
     */
    private static String invite(String transport) {
        return "v=0\r\no=34020000002000000001 0 0 IN IP4 127.0.0.1\r\ns=Play\r\nc=IN IP4 127.0.0.1\r\n"
                + "t=0 0\r\nm=video 6000 " + transport + " 96\r\na=recvonly\r\na=rtpmap:96 PS/90000\r\n"
                + "y=0100000001\r\nf=v/2/5/25/1/1024a///\r\n";
    }

    @Test
    public void readsAddressPortTransportAndSsrcOfAGb28181Invite() throws Exception {
        SessionDescriptionImpl sdp = new SDPAnnounceParser(invite("RTP/AVP")).parse();
        MediaDescriptionImpl video = sdp.getMediaDescriptions(false).get(0);
        assertEquals("127.0.0.1", sdp.getConnection().getAddress());
        assertEquals(6000, video.getMedia().getMediaPort());
        assertEquals("RTP/AVP", video.getMedia().getProtocol());
        assertEquals("0100000001", video.getSsrc().getValue());
    }

    @Test
    public void videoFormatIsTakenByItsName() throws Exception {
        MediaParameterField f = new MediaParameterField();
        f.setVideoEncodeFormat("MPEG-4");
        // Only the video format is set, so every other slot stays empty but keeps its separator.
        assertEquals("f=v/1////a///\r\n", f.encode());
    }

    @Test(expected = ParseException.class)
    public void mediaParametersWithoutAudioPartAreRefused() throws Exception {
        // The f= line stops after the video part with no a part, so parsing fails.
        new SDPAnnounceParser("v=0\nm=video 6000 RTP/AVP 96\nf=v/2/5/25/1/1024\n").parse();
    }
}
