package ilsp.tagger;

import iai.anno.AnnotationException;
import iai.anno.ITagger;

import ilsp.components.FromXmlToInternal;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.ioTools.FileIO;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * An abstract tagger class which encapsulates some generic functionality of
 * taggers and lemmatisers.
 *        
 */
public abstract class Tagger implements ITagger {

	// The encoding to use for the XML file created. It corresponds to the
	// encoding of the Tagger's input text as well.
    protected String sEncoding = "";

	// The UTF-8 byte order mark.
	public static final String UTF8_BOM = "\uFEFF";

	// This is the method which must be implemented by each module which parses
	// the text given to it and returns a string with the output of the parsing.
	public abstract String parseToString(Document doc);

	// Our own parsing method. It invokes the parseToString method, converts its
	// output to XML if needed, enriches the passed Document object with the parsed
	// Elements and sets the parsedText of it so it can be examined if so desired.
	public Document parse(Document doc) {
		// Subclasses may return raw tagger output or XML. The result is trimmed before it is
		// checked.
		String parsedText = parseToString(doc).trim();

		// Only text containing "<xml" is taken as ready XML. Anything else, including text that
		// merely starts with a "<?xml" declaration, goes through toXmlInternal.
		if (!parsedText.contains("<xml")) 
			parsedText = toXmlInternal(parsedText);
		// Populate passed document with Tokens and Elements and determine the Sentences of the Document
		FromXmlToInternal fxti = new FromXmlToInternal(doc, parsedText);
		fxti.transformXML();
		// The stored parsed text is the XML form, not the raw tagger output.
		doc.setParsedText(parsedText);
		return doc;
	}

	public String getEncoding() {
	    return sEncoding;
	}
    
    /**
     * Creates an XML representation of the tagger's output.
     * 
     * @param text - the input text.
     * @return The String representation of the tagger's output in XML format.
     */
    public String toXML(String text) {

        Document slDoc = new Document(0,text);
        slDoc = parse(slDoc);
        return slDoc.toXML();

    }

    /**
     * Creates an XML representation of the tagger's output.
     * 
     * @param inputFile - the input text file.
     * @return The String representation of the tagger's output in XML format.
     */
    public String toXML(File inputFile)  {

        // The file is always read as UTF-8, whatever sEncoding holds.
        String text = FileIO.readFileToString(inputFile, "UTF-8", 0);
        Document slDoc = new Document(0,text);
        slDoc = parse(slDoc);
        return slDoc.toXML();
    }

	/** Creates parsed text as an XML file - UTF-8
	 *
	 * @param inputFile the file with the text to be parsed
	 * @param outputXMLFile the output XML file
	 * @throws IOException if writing output file fails
	 * @throws AnnotationException if annotating with parser results fails
	 */
	public void toXML(File inputFile, File outputXMLFile) throws IOException, AnnotationException {
		String text = FileIO.readFileToString(inputFile, "UTF-8", 0);
		Document slDoc = new Document(0, text);
		slDoc = parse(slDoc);
		// The declaration is prepended here. It always names UTF-8, matching the encoding used for
		// writing.
		FileIO.writeFile(outputXMLFile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + slDoc.toXML(), "UTF-8");
	}

	/** Creates parsed text as an XML file - UTF-8
	 *
	 * @param slDoc the Document with the text to be parsed
	 * @param outputXMLFile the output XML file
	 * @throws IOException if writing output file fails
	 * @throws AnnotationException if annotating with parser results fails
	 */
	public void toXML(Document slDoc, File outputXMLFile) throws IOException, AnnotationException {
		slDoc = parse(slDoc);
		FileIO.writeFile(outputXMLFile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + slDoc.toXML(), "UTF-8");
	}

	/**
	 * Turns a subclass's raw output into the XML read by FromXmlToInternal. parse calls it only
	 * when the output is not taken as XML.
	 */
	protected abstract String toXmlInternal(String sParserOutput);

	protected abstract String toXmlInternal(File fParserOutput) throws IOException;

	/**
	 * Always returns an empty Vector here.
	 */
	public Vector<Element> createTokens(String sParserXML) {
		Vector<Element> tokens = new Vector<Element>();
		
		return tokens;
	}

}
