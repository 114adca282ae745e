/*
 * Adapts the sum model to sentence processing. The constructor reads a properties file to pick the
 * model root and name for a language pair. process builds one target-vocabulary context vector per
 * sentence and passes each ambiguous word, keyed by its source lemma/tag string, to the model for
 * scoring. Scores are written onto the candidate words in place, and the same sentence object is
 * returned.
 */
package ntnu.disambiguator;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.uib.cipr.matrix.Vector;

public class WSMScorer implements IScorer {
	public WSMSumModel model;
	public String modelBasePath = "data"  + File.separator + "Disambiguator" + File.separator;
	private static final Logger logger = Logger.getLogger(WSMScorer.class.getName());
	private static final String defaultPropertiesFileName = "data/Disambiguator/WSMScorer.properties";

    public WSMScorer(Language sourceLang, Language targetLang, File propertiesFile) throws IOException {
    	if (propertiesFile == null) propertiesFile = new File ( Paths.getHome(), defaultPropertiesFileName );
    	logger.info ( "Reading properties from " + propertiesFile );
		Properties properties = new Properties();
    	try {
    		FileInputStream propertiesStream = new FileInputStream(propertiesFile);
    		try {
    			properties.load(propertiesStream);
    		} finally {
    			propertiesStream.close();
    		}
    		// The model_root property overrides the built-in base path. The other keys are
    		// prefixed by the language pair, for example xx_yy_model and xx_yy_name, and the name
    		// defaults to sum-model.
    		modelBasePath = properties.getProperty("model_root", modelBasePath );
    		String languagePairString = String.format("%s_%s", sourceLang.getShortForm(), targetLang.getShortForm() );
    		String modelIdString = properties.getProperty( languagePairString + "_model");
    		String modelName = properties.getProperty( languagePairString + "_name", "sum-model");
    		try {
	    		// Both branches build the same model type, so an unset or unknown model id changes
	    		// only the log message.
	    		if ("WSMSumModel".equals(modelIdString) ) {
	    			logger.info(languagePairString + " using WSMSumModel." );
	    			model = new WSMSumModel(modelBasePath, modelName, sourceLang, targetLang);
	    		} else {
	    			logger.info("No model configured using default model.");
	    			model = new WSMSumModel ( modelBasePath, modelName, sourceLang, targetLang );
	    		}
    		} catch (FileNotFoundException e) {
				logger.warning("WSMScorer model file not found. WSM scoring not enabled.");
				e.printStackTrace();
    			throw e;
    		}
    	} catch (FileNotFoundException e) {
    		logger.warning("WSMScorer properties file not found. WSM scoring not enabled.");
			throw e;
    	}
    }
    
	public WSMScorer(Language sourceLang, Language targetLang) throws IOException {
		this( sourceLang, targetLang, new File ( Paths.getHome(), defaultPropertiesFileName ) );
	}
	
	@Override
	public Sentence process(Sentence sent) {
		logger.fine("Creating WSM context");
		String context[] = model.createContext(sent);
		Vector contextVector = model.createContextVector(context);
		

		for (Element e : sent.getWordsFlat()) {
			if (e instanceof DisjunctiveWord) {
				DisjunctiveWord dWord = (DisjunctiveWord) e;
				String srcLemPos = null;
				for (Element ee : dWord.getElements() ) {
					Word word = (Word) ee;
					@SuppressWarnings("unchecked")
					Collection<Word> slWords = (Collection<Word>) word.getFeature("sourceWd");
					if (slWords == null) continue;
					StringBuilder lempos = new StringBuilder();
					for ( Word slWord : slWords ) {
						lempos.append ( new StringBuilder ().append ( " " ).append ( slWord.getLemma() ).append ("/").append( slWord.getTag() ).toString());
					}
					// Source words are joined as space-separated lemma/tag pairs, such as hus/n
					// tak/n; if several candidates carry the feature, the string from the last one
					// is used.
					srcLemPos = lempos.toString().trim();
					logger.fine ( "Source lempos: " + srcLemPos );
				}
				// Disjunctive words where no candidate has source words are left unscored; an
				// IOException while loading that word's model data is printed and the loop goes on
				// to the next word.
				if ( srcLemPos != null ) {
					try {
						model.score(srcLemPos, dWord, contextVector);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return sent;
	}

	public String getBasePath() {
		return Paths.getHome() + File.separator + modelBasePath;
	}
	public static String combinePaths ( String... paths ) {
		// At least one path is required; with separator / the arguments m, labels, x yield
		// m/labels/x.
		StringBuilder result = new StringBuilder(paths[0]);
		for ( int i = 1; i < paths.length; i++) {
			result.append ( new StringBuilder().append( File.separator ).append ( paths[i] ).toString() );
		}
		return result.toString();
	}
	@Override
	public void setLogLevel(Level level) {
		logger.setLevel(level);
		model.setLogLevel(level);	
	}

	public void setSmoothingFactor(double val) {
		// The factor becomes the exponent applied to each candidate score before normalisation in
		// the model's score method.
		model.exponentialSmoothing = true;
		model.exponentialSmoothingFactor = val;
		logger.info ( "WTD smoothing factor set to " + val );
	}

}
