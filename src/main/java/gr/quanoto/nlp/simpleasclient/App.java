/*
 * Tags and lemmatises a UTF-8 text file by reading it whole and sending the text to a UIMA-AS
 * service over a message broker. The service returns an analysed JCas, which Serializer turns into
 * an XML string that main prints. Command-line arguments pick the file and whether the pronoun
 * flag is passed to the serializer.
 */
package gr.quanoto.nlp.simpleasclient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.apache.uima.jcas.JCas;

public class App {
private static final String CLASS_NAME = App.class.getCanonicalName();
   
    static Logger logger = Logger.getLogger(CLASS_NAME);
    
    /**
     * Every line, including a last one that had no break, ends with '\n'. Any failure to open or
     * read prints a message and exits with status -2, so callers never get a partial result.
     */
    private static String readFileToArray(String fname){
    	File f = new File(fname);
        BufferedReader br = null; String nextLine = ""; StringBuffer sRes = new StringBuffer();
        try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			// readLine drops line terminators: each line gets its break back.
			while ((nextLine = br.readLine()) !=null) {
				sRes.append(nextLine).append('\n');
			}
			br.close();
        }
        catch (Exception e) {
                System.err.println("Cannot process file " + fname);
            System.exit(-2);
        }
        return sRes.toString();
    }

    /**
     * Broker and queue must be set before initialize. send returns the analysed JCas for the whole
     * text. Any exception is printed and rethrown as a RuntimeException, so the empty default is
     * never returned.
     */
    public static String parseString(String sourceText, boolean bPronoun){
    	String sXml="";
    	final String brokerUrl = "tcp://lemmatizer.example:61616";
        final String endpoint = "ilsp-lemmatizer-aggregate-queue";
    	UimaASConnection asConnx = new UimaASConnection();
    	Serializer serializer = new Serializer();
    	
    	try {
			asConnx.setBrokerUrl(brokerUrl);
			asConnx.setEndpoint(endpoint);
			asConnx.initialize();
			JCas jCas = asConnx.send(sourceText);
			sXml = serializer.serializeCas(jCas, bPronoun);
			asConnx.stop();
		}  catch (Exception e) {e.printStackTrace(); throw new RuntimeException("Cannot process text", e);}
    	return sXml;
    }

    public static void main( String[] args ){
	String errorMsg = "Wrong program arguments. Must provide file path with Greek text to tag/lemmatise. File must be in UTF-8 encoding.";
	
	String sXml="", testStr1="", testStr2="";
testStr1 = "Η ΕΚΤ απέρριψε το σχέδιο της Μαδρίτης να ανακεφαλαιοποιήσει την προβληματική Bankia με ρευστότητα που θα αντλούσε εμμέσως από την κεντρική τράπεζα, έγινε χθες γνωστό από Ευρωπαίους αξιωματούχους.\n\n" +
"Η είδηση περί απόρριψης του σχεδίου διάσωσης ήρθε σε άσχημη στιγμή για τη Μαδρίτη, που προσπαθεί να πείσει τις αγορές πως είναι σε θέση να αντιμετωπίσει τα προβλήματα του τραπεζικού τομέα. Η Μαδρίτη είχε τη θεωρούμενη ως «ανορθόδοξη» ιδέα να ανακεφαλαιοποιήσει την Bankia διοχετεύοντας στον μητρικό όμιλο ρευστότητα 19 δισ. ευρώ με κρατικά ομόλογα, τα οποία στην συνέχεια θα αντήλλασσε με κεφάλαια της ΕΚΤ, αποφεύγοντας να αντλήσει ρευστότητα από τις αγορές.\n\n";
testStr2 = "Η ΕΚΤ ενημέρωσε την κυβέρνηση Ραχόι πως η Bankia χρειάζεται «κανονική» ένεση ρευστότητας, και πως το σχέδιό της αντιβαίνει στην κοινοτική νομοθεσία που απαγορεύει την χρηματοδότηση των εθνικών κυβερνήσεων από την κεντρική τράπεζα.\n";
	
    if (args.length == 2 && args[0].compareToIgnoreCase("true") == 0) {
    	sXml=parseString(readFileToArray(args[1]), true);
    }
    else if(args.length != 1){
		System.err.println(errorMsg);
		System.exit(-1);
    }
    else {sXml=parseString(readFileToArray(args[0]), false);}
    
	System.out.println("Output is:\n" + sXml);
    }
}
