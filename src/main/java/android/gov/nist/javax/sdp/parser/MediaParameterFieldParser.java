/*
 * Parses an SDP "f=" line into a MediaParameterField. After matching "f", "=" and optional
 * whitespace, it takes the rest of the input, splits it at the first "a" into video and audio
 * parts, splits each part on "/", and passes each non-empty slot by position to the matching
 * setter as an integer. Any failure, such as a missing "a", a non-numeric slot or a value a setter
 * rejects, is printed and turned into a ParseException at the lexer's position.
 */
package android.gov.nist.javax.sdp.parser;

import android.gov.nist.core.Debug;
import android.gov.nist.javax.sdp.fields.MediaParameterField;
import android.gov.nist.javax.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parser for media parameter field
 *
 */
public class MediaParameterFieldParser extends SDPParser {

	public MediaParameterFieldParser(String media) {
		this.lexer = new Lexer("charLexer", media);
	}

	public SDPField parse() throws ParseException {
		return mediaParameterField();
	}

	public MediaParameterField mediaParameterField() throws ParseException {
		if (Debug.parserDebug)
			dbg_enter("mediaParameterField");
		MediaParameterField mediaParameterField;
		try {
			mediaParameterField = new MediaParameterField();
			lexer.match('f');
			lexer.SPorHT();
			lexer.match('=');
			lexer.SPorHT();
			String fmtp = lexer.getRest();
            
			// A null or blank remainder returns a field with every value still at its default.
			if(fmtp != null && fmtp.trim().length() != 0){
				fmtp.indexOf("v");
                // With no "a" this is -1, so the substring below throws and the catch reports a
                // ParseException.
                int audio_index =  fmtp.indexOf("a");
                // video part before "a", audio part from "a" on
                String fmtp_v = fmtp.substring(0,audio_index);
                String fmtp_a = fmtp.substring(audio_index);
                // For "v/1/2/25/1/512" this gives ["v","1","2","25","1","512"]; slot 0 holds "v"
                // and has no case.
                String[]fmtp_v_array = fmtp_v.split("/");
                for(int i = 0;i < fmtp_v_array.length;i++){
                    // Empty slots are skipped so their values keep their defaults, mirroring the
                    // empty slots encode writes for unset values.
                    if(fmtp_v_array[i] == null || fmtp_v_array[i].isEmpty())
                    continue;
                    switch (i) {
						case 1:
							mediaParameterField.setVideoEncodeFormat(Integer.parseInt(fmtp_v_array[i].trim()));
							break;
						case 2:
							mediaParameterField.setVideoResolution(Integer.parseInt(fmtp_v_array[i].trim()));
							break;
						case 3:
							// Frame rate and bit rate are parsed without trim, so whitespace
							// around those numbers makes parseInt throw.
							mediaParameterField.setVideoFrameRate(Integer.parseInt(fmtp_v_array[i]));
							break;
							
						case 4:
							mediaParameterField.setVideoBitRateType(Integer.parseInt(fmtp_v_array[i].trim()));
							break;
							
						case 5:
							mediaParameterField.setVideoBitRate(Integer.parseInt(fmtp_v_array[i]));
							break;
					}
                }
				String[]fmtp_a_array = fmtp_a.split("/");
				// Starts at 1 because slot 0 holds "a".
				for(int i = 1;i< fmtp_a_array.length;i++){
					if(fmtp_a_array[i] == null || fmtp_a_array[i].isEmpty())
            			continue;
						switch (i) {								
						case 1:
							mediaParameterField.setAudioEncodeFormat(Integer.parseInt(fmtp_a_array[i].trim()));
							break;
						case 2:
							mediaParameterField.setAudioBitRate(Integer.parseInt(fmtp_a_array[i].trim()));
							break;
						case 3:
							mediaParameterField.setAudioSampleRate(Integer.parseInt(fmtp_a_array[i].trim()));
							break;
					}
				}	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ParseException( lexer.getBuffer(), lexer.getPtr() );
		} finally {
			dbg_leave("mediaParameterField");
		}
		return mediaParameterField;
	}
}
