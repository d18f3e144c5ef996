package android.gov.nist.javax.sdp.parser;

import android.gov.nist.javax.sdp.SessionDescriptionImpl;

import java.text.ParseException;

/**
 * Parses a whole SDP body line by line, with the GB28181 lines y= and f= handed to their own
 * parsers and every other line to the SIP stack's ParserFactory.
 */
public class SDPAnnounceParser {

    protected String sdp;

    public SDPAnnounceParser(String sdp) {
        this.sdp = sdp;
    }

    public SessionDescriptionImpl parse() throws ParseException {
        SessionDescriptionImpl sessionDescription = new SessionDescriptionImpl();
        for (String line : sdp.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            SDPParser parser;
            if (line.charAt(0) == 'y') {
                parser = new SsrcFieldParser(line);
            } else if (line.charAt(0) == 'f') {
                parser = new MediaParameterFieldParser(line);
            } else {
                parser = ParserFactory.createParser(line);
            }
            sessionDescription.addField(parser.parse());
        }
        return sessionDescription;
    }
}
