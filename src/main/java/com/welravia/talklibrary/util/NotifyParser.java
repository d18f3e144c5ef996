/*
 * Reads one XML notification string with a pull parser and fills a Notify from the child elements
 * it recognizes. It returns at the closing Notify tag or at the end of input, and elements with
 * other names are skipped. XML or read errors are printed, and the partly filled object is
 * returned.
 */
package com.welravia.talklibrary.util;

import android.graphics.Color;

import com.welravia.z.talklibrary.bean.Notify;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotifyParser {
	public static Notify parseNotify(String xmlMsg) {
		Notify notify = new Notify();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			StringReader sr = new StringReader(xmlMsg);
			xmlPullParser.setInput(sr);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, so only tag events can match
				// below.
				String nodeName = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("CmdType".equals(nodeName)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// which the next() below then steps past.
						notify.setCmdType(xmlPullParser.nextText());
					} else if ("SN".equals(nodeName)) {
						notify.setSN(xmlPullParser.nextText());
					} else if ("DeviceId".equals(nodeName)) {
						notify.setDeviceId(xmlPullParser.nextText());
					} else if ("TargetID".equals(nodeName)) {
						notify.setTargetID(xmlPullParser.nextText());
					} else if ("SourceID".equals(nodeName)) {
						notify.setSourceID(xmlPullParser.nextText());
					} else if ("id".equals(nodeName)) {
						notify.setId(xmlPullParser.nextText());
					} else if ("top".equals(nodeName)) {
						// A numeric field that fails to parse throws NumberFormatException, which
						// the catches below do not handle, so it reaches the caller.
						notify.setTop(Double.parseDouble(xmlPullParser.nextText()));
					} else if ("left".equals(nodeName)) {
						notify.setLeft(Double.parseDouble(xmlPullParser.nextText()));
					} else if ("bottom".equals(nodeName)) {
						notify.setBottom(Double.parseDouble(xmlPullParser.nextText()));
					} else if ("right".equals(nodeName)) {
						notify.setRight(Double.parseDouble(xmlPullParser.nextText()));
					} else if ("size".equals(nodeName)) {
						notify.setSize(Integer.valueOf(xmlPullParser.nextText()));
					} else if ("thickness".equals(nodeName)) {
						notify.setThickness(Integer.valueOf(xmlPullParser.nextText()));
					} else if ("color".equals(nodeName)) {
						// Color comes as red/green/blue, so "255/0/0" becomes Color.rgb(255, 0,
						// 0); fewer than three parts throw ArrayIndexOutOfBoundsException.
						String[] color = xmlPullParser.nextText().split("/");
						notify.setColor(Color.rgb(Integer.valueOf(color[0]), Integer.valueOf(color[1]),
								Integer.valueOf(color[2])));
					} else if ("Message".equals(nodeName)) {
						notify.setMessage(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Notify".equals(nodeName)) {
						return notify;
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return notify;
	}
}
