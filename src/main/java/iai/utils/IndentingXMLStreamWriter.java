package iai.utils;

import javax.xml.stream.XMLStreamWriter;

/**
 * An XMLStreamWriter that puts each start tag on its own indented line, and the
 * end tag of an element with children on a line of its own.
 */
public class IndentingXMLStreamWriter extends com.sun.xml.txw2.output.IndentingXMLStreamWriter {

	public IndentingXMLStreamWriter(XMLStreamWriter writer) {
		super(writer);
	}

}
