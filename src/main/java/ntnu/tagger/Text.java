/*
 * Holds tagged text as sentences of tokens and converts it between the tool's tab-separated line
 * output and XML through JAXB. The string constructor parses raw output, toXML marshals, and
 * fromXML rebuilds a Text from an XML string or file.
 */
package ntnu.tagger;

import iai.globals.CharsetConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Text {

    @XmlElement(name="sent")
    public ArrayList <Sentence> sentences = new ArrayList<Sentence>();

    public Text(String text) {

        // Each non-blank line must have at least three tab-separated fields (word, lemma and tag),
        // or the indexing below throws. A blank line closes the current sentence. For example,
        // "a\tb\tc\n\nd\te\tf" gives sentences 0 and 1 with one token each, and token ids restart
        // at 0.
        String [] lines = text.split( "\n" );

        int sentenceId = 0;
        int tokenId = 0;

        Sentence s = new Sentence(sentenceId);

        for (String line : lines) {
            // Consecutive blank lines each add a sentence, so empty sentences can occur here.
            if (line.trim().equals("")) {
                sentences.add(s);
                sentenceId++;
                tokenId = 0;
                s = new Sentence(sentenceId);
            } else {
                String [] tokens = line.split( "\t" );
                Token t = new Token(tokenId, tokens[0], tokens[1], tokens[2]);
                s.tokens.add(t);
                tokenId ++;
            }
        }

        // The trailing sentence is kept only if it has tokens, so output that ends in a blank line
        // adds no empty sentence.
        if (s.tokens.size() > 0) {
            sentences.add(s);
        }
        
    }

    public Text() {
        // needed by JAXB
    }

    public String toXML() throws JAXBException, UnsupportedEncodingException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        JAXBContext context = JAXBContext.newInstance(Text.class);
        Marshaller m = context.createMarshaller();

        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.setProperty(Marshaller.JAXB_ENCODING, CharsetConstants.XML_OUT.toString());
        m.marshal(this, os);

        // Decoding with the same charset that was declared as the encoding keeps the string
        // consistent with its XML header.
        return os.toString(CharsetConstants.XML_OUT.toString());
    }

    public static Text fromXML(String xmlData) throws UnsupportedEncodingException, JAXBException {
        // The string is encoded with the XML_OUT charset before parsing.
        InputStream in = new ByteArrayInputStream(xmlData.getBytes(CharsetConstants.XML_OUT.toString()));
        JAXBContext context = JAXBContext.newInstance(Text.class);
        Unmarshaller unmarshaller = context.createUnmarshaller();
        return (Text) unmarshaller.unmarshal(in);
    }

    public static Text fromXML(File xmlFile) throws JAXBException {
        JAXBContext context = JAXBContext.newInstance(Text.class);
        Unmarshaller unmarshaller = context.createUnmarshaller();
        return (Text) unmarshaller.unmarshal(xmlFile);
    }
	
}
