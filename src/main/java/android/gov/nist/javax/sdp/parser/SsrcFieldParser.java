/*
 * Parses a "y=" line by matching "y", "=" and optional whitespace, then stores the trimmed
 * remainder as an SsrcField value; any exception becomes the lexer's ParseException.
 */
package android.gov.nist.javax.sdp.parser;

import android.gov.nist.javax.sdp.fields.SDPField;
import android.gov.nist.javax.sdp.fields.SsrcField;

import java.text.ParseException;

public class SsrcFieldParser extends SDPParser {

	public SsrcFieldParser(String ssrc) {
		this.lexer = new Lexer("charLexer", ssrc);
	}

	public SDPField parse() throws ParseException {
		return ssrcField();
	}

	public SsrcField ssrcField() throws ParseException {
		try {
			lexer.match('y');
			lexer.SPorHT();
			lexer.match('=');
			lexer.SPorHT();
            SsrcField retval = new SsrcField();
			String all = lexer.getRest();
			
			// Turning null into "" keeps setValue, which throws on null, from failing.
			if(all == null){
				all = "";
			}
			retval.setValue(all.trim());
			
            return retval;
		} catch (Exception ex) {
			throw lexer.createParseException();
		}
	}
}
