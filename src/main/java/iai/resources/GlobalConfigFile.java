/*
 * Loads a configuration for each source/target language pair from an XML file into a flat list of
 * (source, target, key, value) entries, and answers typed lookups against that list. getInstance
 * lazily builds one shared instance, whose constructor calls load; load clears the list and
 * refills it from ConfigFileParser. The parser tracks the current langPair or default section from
 * start tags, remembers the last text seen, and emits one entry per closing element that had text.
 * Every getter goes through getValue, which returns the first exact pair-and-key entry, otherwise
 * the last default for the key, otherwise throws IllegalArgumentException; getIntVal, getDoubleVal
 * and getBoolVal then parse that string.
 */
package iai.resources;

import iai.globals.CharsetConstants;
import iai.globals.Language;
import iai.utils.XMLParserIterator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class GlobalConfigFile
{
    private static final Logger log =
            Logger.getLogger(GlobalConfigFile.class.getName());

    /**
     * Each constant is matched against ConfigFeature.key, which is the element's local name in the
     * XML, so the constant must equal the element name exactly, case included.
     */
    private static final String SL_TREE_CUT_OFF = "slTreeCutOff";
    private static final String TL_TREE_CUT_OFF = "tlTreeCutOff";
    private static final String BEAM_SIZE = "beamSize";
    private static final String TIMEOUT = "parsingTimeout";
    private static final String USE_SOM = "useSOM";
    private static final String USE_HEADMODEL = "useHEADMODEL";
    private static final String USE_TLCORP = "useTLCorpus";
    private static final String USE_LexSLtags = "LexTagCheck";
    private static final String USE_CONT_WD_MODEL = "useContWdModel";
    private static final String USE_WSM = "useWsm";
    private static final String NORM_PROB = "normalizeProb";
    private static final String WSM_PROPERTIES = "wsmPropertiesFile";
    private static final String WSM_DEBUG = "wsmDebug";
    private static final String WSM_SMOOTHING = "wsmSmoothing";
    private static final String LEMMA_MODEL_TYPE = "lemmaModelType";
    private static final String LEMMA_MODEL_DOWNCASE = "lemmaModelDowncase";
    private static final String USE_DP = "useDynamicProgramming";
    private static final String SENT_WEIGHT = "sentWeight";
    private static final String THRESHOLD_PHRASE_SCORE = "PhrThresScore";
    private static final String W_PHRASE_TYPE = "wPhraseType";
    private static final String W_HEAD_POS = "wHeadPoS";
    private static final String W_FHEAD_POS = "wfHeadPoS";
    private static final String W_HEAD_CASE = "wHeadCase";
    private static final String W_WORD_POS = "wWordPoS";
    private static final String W_WORD_LEMMA = "wWordLemma";
    private static final String W_PRIOR = "wPrior";
    private static final String W_WTD = "wWTD";
    private static final String SENT_PARALL = "sentenceLevelParallelism";
    private static final String NUM_TRHEADS = "numThreads";
    private static final String PARAGR_PARALL = "paragraphLevelParallelism";
    private static final String SERV_HOSTNAME = "serverHostName";
    private static final String SERVER_PORT = "serverPort";
    private static final String NUM_NODES = "numbOfNodes";
    private static final String CLIENT_HOSTNAMES = "hostnames";
    private static final String CHUNK_SIZE = "chunkSize";
    private static final String SRI_HEAD_MODEL = "sriHeadModel";
    private static final String USE_LexLC = "lexLowerCase";


    /**
     * The one shared instance, created on the first successful getInstance call.
     */
    private static GlobalConfigFile instance;


    /**
     * Entries are kept in document order, and that order decides lookups: getValue returns the
     * first exact match and otherwise the last default seen.
     */
    private final List<ConfigFeature> configData = new ArrayList<ConfigFeature>();

    /**
     * Synchronized, so concurrent first calls build a single instance. If the constructor throws,
     * the field stays null and the next call tries to load again.
     */
    public static synchronized GlobalConfigFile getInstance() throws ResourcesParseException {
        if (instance == null)
            instance = new GlobalConfigFile();

        return instance;
    }

    /**
     * Private, so instances come only from getInstance. load may still be called later on that
     * instance to reread the file.
     */
    private GlobalConfigFile() throws ResourcesParseException {
        load();
    }

    /**
     * Each typed getter from here on passes its key constant to getIntVal, getDoubleVal,
     * getBoolVal or getValue. IllegalArgumentException is unchecked, so getters without the throws
     * clause can throw it just the same.
     */
    public int getBeamSize(final Language sLang, final Language tLang) throws IllegalArgumentException {
        return getIntVal(sLang, tLang, BEAM_SIZE);
    }

    public int getChunkSize(Language slLang, Language tlLang) throws IllegalArgumentException {
        return getIntVal(slLang, tlLang,CHUNK_SIZE);
    }

    /**
     * Builds a map keyed by the two languages joined with "_" to each pair's hostnames value.
     * Default entries are skipped because their source is null. A pair contributes one entry per
     * key, so the same map key is written repeatedly with the same value. A default hostnames
     * value is reported for every pair without its own. If a pair has neither its own nor a
     * default hostnames value, the inner lookup throws and the whole call fails.
     */
    public Map<String,String> getClientHostNames(){
        Map<String,String> output = new HashMap<String, String>();
        for (ConfigFeature f: configData){
            if(f.sLang == null) {
                continue;
            }
            if(!getClientHostNames(f.sLang,f.tLang).isEmpty()){
                output.put(f.sLang+"_"+f.tLang,getClientHostNames(f.sLang,f.tLang));
            }
        }
        return output;
    }

    public String getClientHostNames(Language slLang, Language tlLang) throws IllegalArgumentException {
        return getValue(slLang, tlLang,CLIENT_HOSTNAMES);
    }

    public String getLemmaModelType(Language slLang, Language tlLang) {
        return getValue(slLang, tlLang, LEMMA_MODEL_TYPE);
    }

    public int getNumofNodes(Language sLang, Language tLang) throws IllegalArgumentException {
        return getIntVal(sLang, tLang, NUM_NODES);
    }

    public int getNumThreads(Language slLang, Language tlLang) {
        return getIntVal(slLang, tlLang, NUM_TRHEADS);
    }

    public int getParsingTimeOut(Language sLang, Language tLang) {
        return getIntVal(sLang, tLang, TIMEOUT);
    }

    public double getPhraseThresScore(Language sLang, Language tLang) throws IllegalArgumentException {
        return getDoubleVal(sLang, tLang, THRESHOLD_PHRASE_SCORE);
    }

    public double getSentWeight(Language sLang, Language tLang) {
        return getDoubleVal(sLang, tLang, SENT_WEIGHT);
    }

    public String getServerHostName(Language slLang, Language tlLang) {
        return getValue(slLang, tlLang, SERV_HOSTNAME);
    }

    public int getServerPort(Language sLang, Language tLang) throws IllegalArgumentException {
        return getIntVal(sLang, tLang, SERVER_PORT);
    }

    public int getSLTreeCutOff(Language sLang, Language tLang) throws IllegalArgumentException {
        return getIntVal(sLang, tLang, SL_TREE_CUT_OFF);
    }

    /**
     * <p>
     * Returns a collection of <b>all</b> source languages that are supported in this configuration file
     * <p>
     */
    public Collection<Language> getSourceLanguages() {
        // The TreeSet drops duplicates and orders by Language's natural ordering. Default entries
        // have a null source and are left out.
        final Set<Language> output = new TreeSet<Language>();

        for (final ConfigFeature f : configData) {
            if (f.sLang != null)
                output.add(f.sLang);
        }

        return output;
    }

    public String getSRIHeadModel(Language slLang, Language tlLang) throws IllegalArgumentException {
        return getValue(slLang, tlLang, SRI_HEAD_MODEL);
    }

    /**
     * <p>
     * Returns all target languages for any source language combination (union)
     * 
     * </p>
     */
    public Collection<Language> getTargetLanguages() {
        // Same approach as getSourceLanguages, but collecting target languages from every pair
        // entry.
        final Set<Language> output = new TreeSet<Language>();

        for (final ConfigFeature f : configData) {
            if (f.tLang != null)
                output.add(f.tLang);
        }

        return output;
    }

    /**
     * <p>
     * Returns all target languages for a given source language
     * </p>
     * 
     * @param sourceLang
     */
    public Collection<Language> getTargetLanguages(final Language sourceLang) {
        final Set<Language> output = new TreeSet<Language>();

        for (final ConfigFeature f : configData) {
            // equals is called on sourceLang, so a null argument throws NullPointerException,
            // while default entries with a null source simply fail the test.
            if (sourceLang.equals(f.sLang))
                if (f.tLang != null)
                    output.add(f.tLang);
        }

        return output;
    }

    public int getTLTreeCutOff(Language sLang, Language tLang) throws IllegalArgumentException {
        return getIntVal(sLang, tLang, TL_TREE_CUT_OFF);
    }

    public double getWfHeadPoS(Language sLang, Language tLang) throws IllegalArgumentException {
        return getDoubleVal(sLang, tLang, W_FHEAD_POS);
    }

    public double getWHeadCase(Language sLang, Language tLang) throws IllegalArgumentException {
        return getDoubleVal(sLang, tLang, W_HEAD_CASE);
    }

    public double getWHeadPoS(Language sLang, Language tLang) throws IllegalArgumentException {
        return getDoubleVal(sLang, tLang, W_HEAD_POS);
    }

    public double getWPhraseType(Language sLang, Language tLang) throws IllegalArgumentException {
        return getDoubleVal(sLang, tLang, W_PHRASE_TYPE);
    }

    public double getWPrior(Language sLang, Language tLang) throws IllegalArgumentException {
        return getDoubleVal(sLang, tLang, W_PRIOR);
    }

    /**
     * Unlike the other getters, a key with neither a pair value nor a default yields null instead
     * of an exception. A relative path is resolved by File against the working directory.
     */
    public File getWsmPropertiesFile(Language sLang, Language tLang) {
        try {
            return new File(getValue(sLang, tLang, WSM_PROPERTIES));
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }
    
    public double getWsmSmoothingFactor(Language slLang, Language tlLang) {
        return getDoubleVal(slLang, tlLang, WSM_SMOOTHING);
    }

    public double getWWordLemma(Language sLang, Language tLang) throws IllegalArgumentException {
        return getDoubleVal(sLang, tLang, W_WORD_LEMMA);
    }

    public double getWWordPoS(Language sLang, Language tLang) throws IllegalArgumentException {
        return getDoubleVal(sLang, tLang, W_WORD_POS);
    }

    public double getWWTD(Language sLang, Language tLang) throws IllegalArgumentException {
        return getDoubleVal(sLang, tLang, W_WTD);
    }

    public synchronized void load() throws ResourcesParseException {
        try {
            // Clearing first makes a reload replace the entries rather than append to them.
            configData.clear();
            final File configFile = Paths.getConfigFilePath();
            log.info("Reading config file from " + configFile.getAbsolutePath());
            final ConfigFileParser parser =
                    new ConfigFileParser(configFile, CharsetConstants.CONFIG_FILE_CHARSET.toString());
            // The parser yields one ConfigFeature per closing element that carried text.
            for (; parser.hasNext();)
                configData.add(parser.next());

        } catch (final Exception e) {
            // Every failure is wrapped the same way, whether a missing file, bad XML or a failure
            // while reading a language code. Entries added before the failure stay in the list.
            throw new ResourcesParseException(e);
        }
    }

    public boolean normalizeProb(Language sLang, Language tLang) {
        return getBoolVal(sLang, tLang, NORM_PROB);
    }

    public boolean useContWdModels(Language sLang, Language tLang) throws IllegalArgumentException {
        return getBoolVal(sLang, tLang, USE_CONT_WD_MODEL);
    }

    public boolean useDynProgApproach(Language sLang, Language tLang) {
        return getBoolVal(sLang, tLang, USE_DP);
    }

    public boolean useHeadModel(Language sLang, Language tLang) throws IllegalArgumentException {
        return getBoolVal(sLang, tLang, USE_HEADMODEL);
    }


    public boolean useLemmaModelDowncase(Language slLang, Language tlLang) {
        return getBoolVal(slLang, tlLang, LEMMA_MODEL_DOWNCASE);
    }

    public boolean useLexLowerCase(Language sourceLang, Language targetLang) {
        return getBoolVal(sourceLang, targetLang, USE_LexLC);
    }

    public boolean useLexSLtags(Language sLang, Language tLang) throws IllegalArgumentException {
        return getBoolVal(sLang, tLang, USE_LexSLtags);
    }

    public boolean useParagrParall(Language slLang, Language tlLang) {
        return getBoolVal(slLang, tlLang, PARAGR_PARALL);
    }

    public boolean useSentParall(Language slLang, Language tlLang) {
        return getBoolVal(slLang, tlLang, SENT_PARALL);
    }

    public boolean useSOMModels(Language sLang, Language tLang) throws IllegalArgumentException {
        return getBoolVal(sLang, tLang, USE_SOM);
    }


    public boolean useTLCorpusDisambig(Language sLang, Language tLang) throws IllegalArgumentException {
        return getBoolVal(sLang, tLang, USE_TLCORP);
    }

    public boolean useWsm(Language sLang, Language tLang) throws IllegalArgumentException {
        return getBoolVal(sLang, tLang, USE_WSM);
    }

    public boolean useWsmDebug(Language slLang, Language tlLang) {
        return getBoolVal(slLang, tlLang, WSM_DEBUG);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case. Any other text, such as "yes"
     * or "1", gives false instead of an error, unlike the numeric getters. A missing key still
     * throws from getValue.
     */
    private boolean getBoolVal(Language sLang, Language tLang, String key) throws IllegalArgumentException {
        return Boolean.parseBoolean(getValue(sLang, tLang, key));
    }

    /**
     * For example, "0.5" gives 0.5, while "abc" becomes an IllegalArgumentException that names
     * both the value and the key.
     */
    private double getDoubleVal(Language sLang, Language tLang, String key) throws IllegalArgumentException {
        String val = getValue(sLang, tLang, key);
        try {
            return Double.parseDouble(val);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Found illegal value " + val + " for key " + key);
        }
    }

    /**
     * Integer.parseInt accepts only an optional sign and digits, so "5" gives 5 but "5.0" raises
     * the IllegalArgumentException below.
     */
    private int getIntVal(Language sLang, Language tLang, String key) throws IllegalArgumentException {
        String val = getValue(sLang, tLang, key);
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Found illegal value " + val + " for key " + key);
        }
    }

    /**
     * Example with entries [default beamSize=10, en/de beamSize=20]. For en,de the loop first
     * records 10 from the default, then hits the exact match and returns 20. For en,fr only the
     * default applies, giving 10. For a key absent everywhere the exception names the pair and the
     * key.
     */
    private String getValue(final Language sLang, final Language tLang, final String key) throws IllegalArgumentException {

        String defaultvalue = null;
        for (final ConfigFeature next : configData) {
            if (next.matches(sLang, tLang, key))
                return next.value;
            if (next.matchesDefault(key)) 
                defaultvalue = next.value;
        }

        if (defaultvalue != null) 
            return defaultvalue;

        throw new IllegalArgumentException("Language pair " + sLang + "-" + tLang + " not supported for " + key);
    }



    /**
     * One key/value element from the file. A null source and null target together mark an entry
     * from a default section, or from before any section tag.
     */
    private static class ConfigFeature {
        private final Language sLang;
        private final Language tLang;
        private final String key;
        private final String value;

        private ConfigFeature(final Language sLang, final Language tLang, final String key, final String value) {
            this.sLang = sLang;
            this.tLang = tLang;
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return sLang + "/" + tLang + ": " + key + "->" + value;
        }

        private boolean matches(final Language sLang, final Language tLang, final String key) {
            // Keeps default entries out of exact lookups and avoids calling equals on a null
            // field. An entry with only one language null is matched by neither this method nor
            // matchesDefault.
            if ((this.sLang == null) || (this.tLang == null)) {
                return false;
            }
            // All three must be equal. Null arguments just fail these equals calls.
            if (!this.sLang.equals(sLang) || !this.tLang.equals(tLang) || !this.key.equals(key)) {
                return false;
            }
            return true;
        }

        private boolean matchesDefault(final String key) {
            if ((sLang == null) && (tLang == null) && this.key.equals(key)) {
                return true;
            }
            return false;
        }

    }

    /**
     * The current section persists across events, so each value element takes the languages of the
     * most recent langPair or default start tag. Closing a langPair does not reset them, and
     * elements before any section tag keep both null, so they act as defaults.
     */
    private class ConfigFileParser extends XMLParserIterator<ConfigFeature> {
        private final static String LANG_PAIR = "langPair";
        private final static String SOURCE = "source";
        private final static String TARGET = "target";
        private final static String DEFAULT = "default";

        private Language currentSLang;
        private Language currentTLang;
        private String currentText;

        private ConfigFileParser(final File file, final String charset) throws FileNotFoundException,
                XMLStreamException {
            super(file, charset);
        }


        @Override
        protected void process(final Characters characters) {
            // The text is held until the next end element consumes it.
            currentText = getText(characters);
        }


        @Override
        protected void process(final EndElement ele) {
            // Resetting to null keeps a parent's closing tag from reusing its child's text. For
            // <langPair><beamSize>20</beamSize></langPair>, closing beamSize emits (pair,
            // "beamSize", "20") and clears the text, so closing langPair emits nothing.
            if (currentText != null) {
                setNext(new ConfigFeature(currentSLang, currentTLang, ele.getName().getLocalPart(),
                        currentText));
                currentText = null;
            }
        }


        @Override
        protected void process(final StartElement ele) {
            if (equals(ele, LANG_PAIR)) {
                // Attribute values are lower-cased before the lookup, so "EN" and "en" resolve to
                // the same Language.
                currentSLang = Language.fromShortForm(getAttribute(ele, SOURCE).toLowerCase());
                currentTLang = Language.fromShortForm(getAttribute(ele, TARGET).toLowerCase());
            } else if (equals(ele, DEFAULT)) {
                // Both languages become null, so the elements that follow are stored as defaults
                // that matchesDefault will find.
                currentSLang = null;
                currentTLang = null;
            }
        }

        @Override
        protected void process(XMLEvent e) { }
    }
}
