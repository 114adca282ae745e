package ilsp.phraseAligner.resources;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.phraseAligner.global.Constants;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads system configurations for a language pair from an xml file.
 */
public final class Configuration {

	/** The corresponding xml file containing all configuration details (path and local name). */
	private static String CONFIG_FILE_PATH = Paths.getDataPath().getAbsolutePath()+"/PhraseAligner/config.xml";

	/** The Constant CONFIG_FILE_TAG_SEPARATOR. */
	private static final String CONFIG_FILE_TAG_SEPARATOR = "#";

	/** The INSTANCE. */
	private static volatile Configuration INSTANCE = null;

	private Language sLang;
	private Language tLang;

	/** The configuration file this instance was loaded from. */
	private String configPath = CONFIG_FILE_PATH;

 	/** The lexicon tag separators. */
 	private String lexiconTagSeparators = null;	 	
	
	/** The Constant LEXICON_COVERAGE_THRESHOLD. */
	private static final String LEXICON_COVERAGE_THRESHOLD_NAME = "lexiconCoverageThreshold";

	/** The Constant LEXICON_TAG_SEPARATOR. */
	private static final String LEXICON_TAG_SEPARATOR_NAME = "lexiconTagSeparators";

	/** The Constant LEXICON_WITH_PARTIAL_TAGS. */
	private static final String LEXICON_WITH_PARTIAL_TAGS_NAME = "lexiconWithPartialTags";

	/** The Constant LEXICON_CHECK_TOKENS_NAME. */
	private static final String LEXICON_CHECK_TOKENS_NAME = "lexiconCheckTokens";

	/** The Constant LEXICON_LOW_SL_ENTRIES_NAME. */
	private static final String LEXICON_LOW_SL_ENTRIES_NAME= "lexiconLowSlEntries";

	/** The Constant SIMILARITY_REQUIRED_LENGTH. */
	private static final String SIMILARITY_REQUIRED_LENGTH_NAME = "similarityRequiredLength";

	/** The Constant SIMILARITY_MATCH_PERC. */
	private static final String SIMILARITY_MATCH_PERC_NAME = "similarityMatchPerc";

	/** The Constant DISTANCE_THRESHOLD. */
	private static final String DISTANCE_THRESHOLD_NAME= "distanceThreshold";

	/** The Constant EXTAG_GAUSS_SIGMA_. */
	private static final String EXTAG_GAUSS_SIGMA_= "extagGaussSigma";

	/** The Constant EXTAG_SL_SL_NORM_SIM_THERSHOLD_NAME. */
	private static final String EXTAG_SL_SL_NORM_SIM_THERSHOLD_NAME= "extagSLSLNormSimThershold";

	/** The Constant SL_SL_EXTAG_SIMILARITY_THRESHOLD_NAME. */
	private static final String SL_SL_EXTAG_SIMILARITY_THRESHOLD_NAME= "SlSlExtagSimilarityThreshold";

	/** The Constant SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD_NAME. */
	private static final String SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD_NAME= "SlTlTagCorrLowEntriesThreshold";

	/** The Constant SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD_NAME. */
	private static final String SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD_NAME= "SlTlTagCorrHighEntriesThreshold";

	//**********Constructors and initialization********************************************/
	/**
	 * Instantiates a new configuration and load the configurations from the xml file.
	 *
	 * @param sLang the sL lang
	 * @param tLang the target lang
	 */
	private Configuration(Language sLang, Language tLang) {
		// Only one instance exists; the languages and path given by the first getInstance call
		// decide what is loaded.
		this.sLang=sLang;
		this.tLang=tLang;
		//Load the configuration file's details.
		loadFromFile(CONFIG_FILE_PATH);
	}//Configuration()

	/**
	 * Instantiates a new configuration and load the configurations from the custom xml file.
	 *
	 * @param sLang the sL lang
	 * @param tLang the target lang
	 * @param custConfigPath the custom configuration file
	 */
	private Configuration(Language sLang, Language tLang, String custConfigPath) {
		this.sLang=sLang;
		this.tLang=tLang;
		this.configPath=custConfigPath;
		//Load the configuration file's details.
		loadFromFile(custConfigPath);
	}//Configuration()

	//**********Getters********************************************/
	/**
	 * Gets the single instance of Configuration.
	 *
	 * @param sLang the sL lang
	 * @param tLang the target lang
	 * @return the instance
	 */
	public static synchronized Configuration getInstance(Language sLang, Language tLang){
		// Once the instance exists, later calls with other languages or another path get it back
		// unchanged; setLanguagePair is the way to switch pairs.
		if (INSTANCE==null){
			synchronized (Configuration.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Configuration(sLang,tLang);
                }
            }
		}//if
		return INSTANCE;
	}//getInstance()

	/**
	 * Gets the single instance of Configuration.
	 *
	 * @param sLang the sL lang
	 * @param tLang the target lang
	 * @param custConfigPath the custom configuration file
	 * @return the instance
	 */
	public static synchronized Configuration getInstance(Language sLang, Language tLang, String custConfigPath){
		if (INSTANCE==null){
			synchronized (Configuration.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Configuration(sLang,tLang,custConfigPath);
                }
            }
		}//if
		return INSTANCE;
	}//getInstance()

	/**
	 * Gets the single instance of Configuration.
	 *
	 * @return the instance
	 */
	public static synchronized Configuration getInstance( ){
		if (INSTANCE==null){
			synchronized (Configuration.class) {
                if (INSTANCE == null) {
                    // Asking for the instance before any language pair was given ends the JVM with
                    // a non-zero exit status.
                    System.out.print("\nInternal ERROR: Undefined Langage Pair.");System.exit(1);
                }
            }//if1
		}//if2
		return INSTANCE;
	}//getInstance()

	//**********Setters********************************************/
	/**
	 * Reset the language pair, if it is called for two languages already initialized.
	 *
	 * @param sL the sl
	 * @param target the target language
	 */
	public void setLanguagePair(Language sL, Language target){
		// Reloading reads the same file the instance was built from.
		sLang=sL;
		tLang=target;
		//Load the configuration file's details.
		loadFromFile(configPath);
		return;
	}//setLanguagePair()

	//**********Getters********************************************/
	/**
	 * Return the tag separator of the language pair in a vector.
	 *
	 * @return the lex tag separator
	 */
	public Vector<String> getLexTagSeparator( ){
		Vector<String> retTags = new Vector<String>();
		// Entries are split on "#"; "a#b" gives ["a", "b"], and trailing empty entries are
		// dropped.
		for(String spliter:lexiconTagSeparators.split(CONFIG_FILE_TAG_SEPARATOR)){
			retTags.add(spliter);
		}//for

		return retTags;
	}//getLexTagSeparator()	

	//**********Configuration File Loader********************************************/
	/**
	 * Load configuration file.
	 *
	 * @param pathFile the path file
	 */
	private void loadFromFile(String pathFile){

		//Decide the xml structure (sL/sTL pairs).
		String language=sLang.getShortForm()+"-"+tLang.getShortForm();
		// Short forms "xx" and "yy" give the element name "XX-YY".
		language=language.toUpperCase();

		try {
			File f = new File(pathFile);
			//an instance of factory that gives a document builder
			DocumentBuilderFactory dbFactory=DocumentBuilderFactory.newInstance();
			//do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			//an instance of builder to parse the specified xml file
			DocumentBuilder dBuilder=dbFactory.newDocumentBuilder();
			Document doc=dBuilder.parse(f);
			doc.getDocumentElement().normalize();
			//Read the ACTUAL XML file and perform the requested action.
			NodeList nList=doc.getElementsByTagName(language);
			//If the pair is not in the config file use the default rules.
			if(nList.getLength()==0) {	nList=doc.getElementsByTagName("default");}

			//updating values
			for(int temp=0;temp<nList.getLength();temp++) {

				Node nNode=nList.item(temp);

				// If several elements match, each one overwrites the values of the one before.
				if(nNode.getNodeType() ==Node.ELEMENT_NODE) {

					Element eElement=(Element) nNode;

					// These values are written to static Constants fields and so apply to the
					// whole program.
					Constants.LEXICON_WITH_PARTIAL_TAGS=getBooleanValue(LEXICON_WITH_PARTIAL_TAGS_NAME,eElement);
					lexiconTagSeparators=getStringValue(LEXICON_TAG_SEPARATOR_NAME,eElement);
					Constants.LEXICON_COVERAGE_THRESHOLD=getDoubleValue(LEXICON_COVERAGE_THRESHOLD_NAME,eElement);					
					Constants.LEXICON_LOW_SL_ENTRIES=getIntValue(LEXICON_LOW_SL_ENTRIES_NAME,eElement);	
					Constants.LEXICON_CHECK_TOKENS=getBooleanValue(LEXICON_CHECK_TOKENS_NAME,eElement);
					Constants.SIMILARITY_REQUIRED_LENGTH=getIntValue(SIMILARITY_REQUIRED_LENGTH_NAME,eElement);
					Constants.SIMILARITY_MATCH_PERC=getIntValue(SIMILARITY_MATCH_PERC_NAME,eElement);										
					Constants.DISTANCE_THRESHOLD=getDoubleValue(DISTANCE_THRESHOLD_NAME,eElement);
					Constants.EXTAG_GAUSS_SIGMA=getDoubleValue(EXTAG_GAUSS_SIGMA_,eElement);
					Constants.EXTAG_SL_SL_NORM_SIM_THERSHOLD=getDoubleValue(EXTAG_SL_SL_NORM_SIM_THERSHOLD_NAME,eElement);										
					Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD=getDoubleValue(SL_SL_EXTAG_SIMILARITY_THRESHOLD_NAME,eElement);	
					Constants.SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD=getDoubleValue(SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD_NAME,eElement);											
					Constants.SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD=getDoubleValue(SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD_NAME,eElement);					
				}//if
			}//for
		}//try 1 
		catch (IOException e) {
			System.out.print("Configuration File is missing. Program will exit.");System.out.print(pathFile);System.exit(0);
		}//catch 1
		catch (Exception e) {
			System.out.print("Configuration File is corrupted. Program will exit.(1)");System.exit(0);			
		}//catch 2
		// On a first load a null here means the matched element had no usable separator value.
		if (lexiconTagSeparators==null){
			System.out.print("Configuration File is corrupted. Program will exit.(2)");System.exit(0);
		}
	
	}//loadFromFile()

	//**********Configuration File Loader HELPERS********************************************/

	/**
	 * Gets the string value.
	 *
	 * @param sTag the s tag
	 * @param eElement the e element
	 * @return the string value
	 */
	private String getStringValue(String sTag, Element eElement){
		// Throws NullPointerException when the tag is absent or empty; loadFromFile turns that
		// into the "corrupted" exit.
		NodeList nlList=eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		Node nValue=nlList.item(0);
		return nValue.getNodeValue();
	}//getStringValue()

	/**
	 * Gets the int value.
	 *
	 * @param sTag the s tag
	 * @param eElement the e element
	 * @return the int value
	 */
	private int getIntValue(String sTag, Element eElement){
		NodeList nlList=eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		Node nValue=nlList.item(0);
		// Non-integer text throws NumberFormatException, which also ends in the "corrupted" exit.
		return Integer.parseInt(nValue.getNodeValue());
	}//getIntValue()

	/**
	 * Gets the double value.
	 *
	 * @param sTag the s tag
	 * @param eElement the e element
	 * @return the double value
	 */
	private double getDoubleValue(String sTag, Element eElement){
		NodeList nlList=eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		Node nValue=nlList.item(0);
		return Double.parseDouble(nValue.getNodeValue());
	}//getDoubleValue()

	/**
	 * Gets the boolean value.
	 *
	 * @param sTag the s tag
	 * @param eElement the e element
	 * @return the boolean value
	 */
	private boolean getBooleanValue(String sTag, Element eElement) {
		NodeList nlList=eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		Node nValue=nlList.item(0);
		// Any text other than "true", in any case, gives false without an error.
		return Boolean.parseBoolean(nValue.getNodeValue());
	}//getBooleanValue()

}//Configuration
