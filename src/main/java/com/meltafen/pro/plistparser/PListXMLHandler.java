package com.meltafen.pro.plistparser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Builds a {@link PList} from the SAX events of a plist document.
 */
public class PListXMLHandler extends DefaultHandler {

	private PList plist;
	// Open dicts and arrays, innermost last.
	private ArrayList<PListObject> stack = new ArrayList<PListObject>();
	private String key;
	// Text arrives in pieces (around entities such as &amp;), so it is gathered until the element ends.
	private StringBuilder text = new StringBuilder();

	public PList getPlist() {
		return plist;
	}

	@Override
	public void startDocument() {
		plist = new PList();
		stack.clear();
		key = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at every start tag, so after a dict or array only the text following its last
		// child is left here; containers never read it.
		text.setLength(0);
		if (qName.equals("dict"))
			open(new Dict());
		else if (qName.equals("array"))
			open(new Array());
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// The outer plist element makes no object; without this return it would fall through to
		// the string case and replace the root.
		if (qName.equals("plist"))
			return;
		if (qName.equals("key")) {
			key = text.toString().trim();
		} else if (qName.equals("dict") || qName.equals("array")) {
			// Closing a container only pops it, since it was attached to its parent when it
			// opened.
			stack.remove(stack.size() - 1);
		} else if (qName.equals("true") || qName.equals("false")) {
			PListObject o = new PListObject();
			o.setType(qName.equals("true") ? PListObjectType.TRUE : PListObjectType.FALSE);
			attach(o);
		} else if (qName.equals("date")) {
			Date d = new Date();
			d.setValue(text.toString().trim());
			attach(d);
		} else {
			PListString s = new PListString();
			// Not trimmed, unlike keys and dates, so a string's own leading and trailing spaces
			// survive.
			s.setValue(text.toString());
			attach(s);
		}
	}

	private void open(PListObject o) {
		// Attached before it is pushed, so it lands in the enclosing container rather than inside
		// itself.
		attach(o);
		stack.add(o);
	}

	// Puts o under the pending key of the open dict, at the end of the open array, or at the root.
	private void attach(PListObject o) {
		if (stack.isEmpty()) {
			plist.setRootElement(o);
		} else {
			PListObject top = stack.get(stack.size() - 1);
			if (top instanceof Dict) {
				((Dict) top).putConfig(key, o);
				// A key is used once; a second value with no key of its own is passed a null key.
				key = null;
			} else {
				((Array) top).add(o);
			}
		}
	}
}
