/*
 * Parses plist XML strings through PListXMLParser and PListXMLHandler and checks the Dict tree
 * that comes back. The cases are a more-apps list in the form the app reads, a dict of mixed value
 * types, a date read as UTC, and an unbalanced document. parse wires a new handler to a new parser
 * for each document, so the tests share no parser state.
 */
package com.meltafen.pro.plistparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PListXMLParserTest {

	// As readFile hands it over: lines joined without breaks, tabs kept, Apple's DOCTYPE (never fetched).
	private static final String MORE_APPS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">"
			+ "<plist version=\"1.0\"><dict>\t<key>apps</key>\t<array>"
			+ "\t\t<dict>\t\t\t<key>name</key>\t\t\t<string>One</string>\t\t\t<key>url</key>\t\t\t<string>market://details?id=a.one</string>"
			+ "\t\t\t<key>icon</key>\t\t\t<string>http://i.example/1.png</string>\t\t\t<key>subtitle</key>\t\t\t<string>First app</string>"
			+ "\t\t\t<key>menu</key>\t\t\t<true/>\t\t</dict>"
			+ "\t\t<dict>\t\t\t<key>name</key>\t\t\t<string>Two</string>\t\t\t<key>url</key>\t\t\t<string>http://www.amazon.com/gp/mas/dl/android?p=a.two&amp;s=1</string>"
			+ "\t\t\t<key>icon</key>\t\t\t<string>http://i.example/2.png</string>\t\t\t<key>subtitle</key>\t\t\t<string>Video &amp; Picture</string>"
			+ "\t\t\t<key>menu</key>\t\t\t<false/>\t\t</dict>"
			+ "\t</array></dict></plist>";

	/**
	 * Returns the root element cast to Dict, so a document whose root is not a dict throws
	 * ClassCastException here.
	 */
	private Dict parse(String xml) {
		PListXMLParser parser = new PListXMLParser();
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);
		parser.parse(xml);
		PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
		return (Dict) actualPList.getRootElement();
	}

	@Test
	public void moreAppsListReadsAsSplashAndMoreAppsCallIt() {
		Array a = parse(MORE_APPS).getConfigurationArray("apps");

		assertEquals(2, a.size());
		Dict one = (Dict) a.get(0);
		Dict two = (Dict) a.get(1);
		assertEquals("One", one.getConfiguration("name").getValue());
		assertEquals("market://details?id=a.one", one.getConfiguration("url").getValue());
		assertEquals("http://i.example/1.png", one.getConfiguration("icon").getValue());
		assertEquals("First app", one.getConfiguration("subtitle").getValue());
		// Booleans come back as typed objects, TRUE or FALSE, so they are read with
		// getConfigurationObject rather than getConfiguration.
		assertEquals(PListObjectType.TRUE, one.getConfigurationObject("menu").getType());
		// Text split around &amp; is joined whole.
		assertEquals("Two", two.getConfiguration("name").getValue());
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=a.two&s=1", two.getConfiguration("url").getValue());
		assertEquals("Video & Picture", two.getConfiguration("subtitle").getValue());
		assertEquals(PListObjectType.FALSE, two.getConfigurationObject("menu").getType());
		// A key that is absent gives null rather than throwing.
		assertNull(two.getConfigurationObject("missing"));
	}

	@Test
	public void otherElementsKeepLaterKeysInPlace() {
		// An integer, a date, an empty string and an array holding a nested empty array all come
		// before "menu", so a value read out of step would shift that key.
		Dict d = parse("<plist><dict><key>n</key><integer>3</integer><key>when</key><date>2014-05-01T10:00:00Z</date>"
				+ "<key>empty</key><string/><key>list</key><array><string> a </string><array/></array>"
				+ "<key>menu</key><true/></dict></plist>");

		assertEquals(PListObjectType.DATE, d.getConfigurationObject("when").getType());
		// getYear counts years from 1900, so 114 means 2014.
		assertEquals(114, ((Date) d.getConfigurationObject("when")).getValue().getYear());
		// A self-closing string element reads as an empty string.
		assertEquals("", d.getConfiguration("empty").getValue());
		// Spaces around string text are kept.
		assertEquals(" a ", ((PListString) d.getConfigurationArray("list").get(0)).getValue());
		assertEquals(PListObjectType.ARRAY, d.getConfigurationArray("list").get(1).getType());
		assertEquals(PListObjectType.TRUE, d.getConfigurationObject("menu").getType());
	}

	@Test
	public void dateIsReadInUtcWhateverTheLocalZone() {
		TimeZone local = TimeZone.getDefault();
		// A non-UTC default zone would shift a date parsed as local time; finally restores the
		// zone for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Dict d = parse("<plist><dict><key>when</key><date>2014-05-01T10:00:00Z</date></dict></plist>");
			// 1398938400000 ms since the epoch is 2014-05-01 10:00:00 UTC.
			assertEquals(1398938400000L, ((Date) d.getConfigurationObject("when")).getValue().getTime());
		} finally {
			TimeZone.setDefault(local);
		}
	}

	// SplashActivity catches any Throwable; MoreAppsActivity's doInBackground may not throw checked ones.
	@Test(expected = IllegalStateException.class)
	public void brokenDocumentThrowsUnchecked() {
		// The array is never closed before the dict ends.
		parse("<plist><dict><key>apps</key><array></dict></plist>");
	}
}
