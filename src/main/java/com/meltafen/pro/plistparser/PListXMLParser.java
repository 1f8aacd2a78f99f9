package com.meltafen.pro.plistparser;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses a plist XML document held in a string with the handler it is given.
 */
public class PListXMLParser {

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	/**
	 * The DOCTYPE's DTD and any other external entity read as empty, so nothing is fetched.
	 * Malformed XML throws IllegalStateException.
	 */
	public void parse(String xml) {
		try {
			// A new reader on every call, so one parser can parse again; the handler's
			// startDocument resets its own state.
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty source rather than null, because returning null lets SAX open the
					// systemId itself.
					return new InputSource(new StringReader(""));
				}
			});
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
