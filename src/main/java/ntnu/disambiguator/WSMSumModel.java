/*
 * Scores candidate translations of an ambiguous word by cosine similarity between a bag-of-lemmas
 * context vector and the prototype rows of a per-source-word matrix. The constructor loads lemma
 * and vocabulary index files from the model directory. score maps the source lemma/tag string to a
 * model index, then loads that index's matrix and labels or reuses them from modelDataCache. It
 * compares every matrix row with the context and gives each candidate the best similarity among
 * rows carrying its label. The scores are then raised to the smoothing exponent and normalised to
 * sum to one.
 */
package ntnu.disambiguator;

import iai.globals.Language;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.CompRowMatrix;
import no.uib.cipr.matrix.sparse.SparseVector;

public class WSMSumModel {
	/**
	 * Maps target lemma/tag strings to the numeric id embedded in matrix row labels.
	 */
	public Map<String, Integer> targetLemmaMap;
	/**
	 * Keys are source lemma/tag strings as produced by convertLemPos; values are model file
	 * indexes.
	 */
	public Map<String, Integer> sourceLemmaMap;
	/**
	 * Maps a bare target lemma to its column in the context vector; its size fixes the vector
	 * length.
	 */
	public Map<String, Integer> targetVocabMap;
	public Map<Integer, List<Integer>> sourceTargetMap;
	public TagMap sourceTagMap;
	public TagMap targetTagMap;
	
	public String targetLemmaFile = "tl_lemma_index";
	public String sourceLemmaFile = "sl_lemma_index";
	public String targetVocabFile = "tl_vocab_index";
	public String sltlIndexFile = "sl_tl_index";
	
	public Language sourceLang;
	public Language targetLang;
	public String basePath;
	public String name;
	public String fileNameBase;
	/**
	 * Floor for every candidate score, so a candidate with no matching row or a low similarity
	 * keeps a small positive weight before normalisation.
	 */
	public double minimumSimilarity = 0.001d;
	private boolean removeTarget = true;
	
	public boolean exponentialSmoothing = false;
	public double  exponentialSmoothingFactor = 1d;
	
	private static final Logger logger = Logger.getLogger(WSMSumModel.class.getName());
	
	public static final int defaultCacheSize = 1000;
	
	/**
	 * Holds loaded model data by index; an entry is added on first use in score and reused
	 * afterwards.
	 */
	public LinkedHashMap< Integer, WSMModelData> modelDataCache;
	
	/**
	 * Loads the lemma, vocabulary and index maps of a sum-model WSM.
	 */
	public WSMSumModel ( String basePath, String name, Language sourceLang, Language targetLang ) throws FileNotFoundException {
		logger.setLevel(Level.WARNING);
		this.basePath  = basePath;
		this.name = name;
		this.fileNameBase = getFileNameBase();
		this.sourceLang = sourceLang;
		this.targetLang = targetLang;
		// getModelPath reads the language fields, so these reads must follow their assignment
		// above; any missing file throws FileNotFoundException out of the constructor.
		targetLemmaMap = readLemmaMap( new File ( getModelPath(), targetLemmaFile ), false );
		sourceLemmaMap = readLemmaMap( new File ( getModelPath(), sourceLemmaFile ), false );
		sourceTargetMap = readSLTLMap( new File ( getModelPath(), sltlIndexFile ), false );
		targetVocabMap = readLemmaMap( new File ( getModelPath(), targetVocabFile ), false );

		modelDataCache = new LinkedHashMap< Integer, WSMModelData>(defaultCacheSize);
	}

	private String getFileNameBase() {
		// A name such as sum-model gives sum, test-1 gives test, and anything else gives full;
		// this prefix starts every matrix and label file name.
		if ( name.startsWith ("sum") ) {
			return "sum";
		} else if ( name.startsWith( "test" ) ) {
			return "test"; 
		} 
		return "full";
	}
	
	/**
	 * Scores an ambiguous word based on a source language lemma/pos.
	 * The array of elements in the disjunctive word represents all the possible translations of
	 * the given source word. 
	 * If there is no data for the given source word, the tl scores are left unchanged.
	 * 
	 * @param sourceLemPos - String containing a whitespace separated list of lemmas and part-of-speech from the source language Word, cf. the "sourceWd" feature.
	 * @param ambigiousWord - Disjunctive word with the target translations to score.
	 * @param context - Context vector.
	 * @return the scored disjunctive word
	 * @throws IOException 
	 */
	
	public DisjunctiveWord score ( String sourceLemPos, DisjunctiveWord ambigiousWord, Vector rawContext ) throws IOException {
		
		// An unknown source string means there is no model, and the candidates' existing scores
		// are left as they were.
		Integer modelIndex = sourceLemmaMap.get( convertLemPos(sourceLemPos) );
		
		if (modelIndex == null ) {
			logger.info ( "No model for SL word " + sourceLemPos );
			// No data for the given source word/pos, leave scores unchanged
			return ambigiousWord;
		} 
		
		WSMModelData modelData;
		WSMModelData cachedModelData = modelDataCache.get(modelIndex);
		if ( cachedModelData != null ) {
			modelData = cachedModelData;
		} else {
			modelData = new WSMModelData( modelIndex, getModelPath(), getFileNameBase() );
			modelDataCache.put(modelIndex, modelData);
		}

		Vector context;
		// removeTarget is true, so candidate lemmas are zeroed in the context before comparison
		// and a candidate's own lemma in the sentence does not count toward its similarity.
		if ( removeTarget ) {
			context = removeCurrentCandidatesFromContext ( rawContext, ambigiousWord );
		}  else  {
			context = rawContext;
		}

		Vector similarities = cosineSimilarity(modelData.prototypeMatrix, context);
		
		// Log similarities
		
		StringBuilder logStr = null;
		if ( isTracing() ) {
			logStr = new StringBuilder( new StringBuilder().append("Similarities for ").append( sourceLemPos ).append(" :\n").toString() );
		}
		
		for ( Element e : ambigiousWord ) {
			Word word = (Word) e;
			
			String targetTag = word.getTag();
			// The candidate tag is mapped to the model's tag set when TagMap knows it and is
			// otherwise used as is; the same tag then forms both the lookup key and the row label.
			String targetTagMatch = TagMap.getModelTag( targetLang, targetTag );
			if ( targetTagMatch != null ) {
				targetTag = targetTagMatch;
			}
			
			String idStr = String.format ( "%s/%s", word.getLemma(), targetTag );
			
			if ( targetLemmaMap.containsKey(idStr) ) {
				int id = targetLemmaMap.get( idStr );
				// With id 7 and tag n the label is 0000000007-n, which matches the zero-padded
				// labels in the label file.
				String label = String.format ( "%010d-%s", id, targetTag );
				double bestSim = getHighestSimilarity( label, similarities, modelData.labelMap );
				if (bestSim > minimumSimilarity) {
					word.setDisambiguationScore( bestSim);
				} else { 
					word.setDisambiguationScore( minimumSimilarity );
				}
				if ( isTracing() ) {
					logStr.append( new StringBuilder().append( "sim ").append( bestSim ).append ( " for " ).append( idStr ).append("\n").toString() );
				}
			} else { 
				logger.info ( "No model coverage for " + sourceLemPos + " - " + idStr );
				// Candidates missing from the target lemma map get the floor score, so they still
				// take part in the normalised distribution.
				word.setDisambiguationScore( minimumSimilarity );
			}
						
		}
		
		if ( isTracing() )  {
			logger.info( logStr.toString() );
		}
		
		// Normalize
		double total = 0d;

		// Example with factor 2: scores 0.6 and 0.2 become 0.36 and 0.04, total 0.4, and normalise
		// to 0.9 and 0.1; with factor 1 they would be 0.75 and 0.25.
		for ( Element e : ambigiousWord ) {
			Word word = (Word) e;
			word.setDisambiguationScore( Math.pow( word.getDisambiguationScore(), exponentialSmoothingFactor ) );
			total += word.getDisambiguationScore();
		} 

		for ( Element e : ambigiousWord ) {
			Word word = (Word) e;
			word.setDisambiguationScore( word.getDisambiguationScore() / total );
		}

		return ambigiousWord;
	}
	
	/**
	 * Zeroes each candidate's lemma column in place and returns the same vector, so the change
	 * persists for later words scored with this sentence's context vector.
	 */
	public Vector removeCurrentCandidatesFromContext(Vector contextVector, DisjunctiveWord ambigiousWord) {
		for ( Element e : ambigiousWord ) {
			Word word = (Word) e;
			if ( targetVocabMap.containsKey(word.getLemma())) {
				int index = targetVocabMap.get(word.getLemma());
				contextVector.set(index, 0);
			}
		}
		return contextVector;
	}

	public Vector createContextVector(String[] context) {
		// Each occurrence adds one, so a lemma seen twice in the sentence has weight 2; lemmas
		// outside the vocabulary are dropped.
		Vector contextVector = new SparseVector ( targetVocabMap.size() );

		ArrayList<String> notFound = new ArrayList<String>();
		ArrayList<String> found = new ArrayList<String>();
		
		for ( String lemma : context ) {
			if ( targetVocabMap.containsKey( lemma ) ) {
				int index = targetVocabMap.get(lemma);
				contextVector.add(index, 1);
				found.add(lemma);
			} else {
				logger.info( lemma + " not found in model vocabulary" );
				notFound.add(lemma);
			}
		}

		if ( isTracing() ) {
			StringBuilder logFStr = new StringBuilder ( "Lemmas in context: ");
			for ( String lemma : found ) {
				logFStr.append( lemma + " ");
			}
			logger.info( logFStr.toString() );
			StringBuilder logNFStr = new StringBuilder ( "Lemmas not in context: ");
			for ( String lemma : notFound ) {
				logNFStr.append( lemma + " ");
			}
			logger.info( logNFStr.toString() );
		}

		return contextVector;
	}

	public double getHighestSimilarity(String label, Vector similarities , WSMLabelMap labels) {
		// Rows for a label come from the label map; an unknown label, or rows all at or below the
		// floor, yield minimumSimilarity.
		List<Integer> labelRange = labels.getRangeForLabel(label);
		
		if ( labelRange == null )
			return minimumSimilarity;
		
		double best = minimumSimilarity;
		
		for (int i : labelRange) {
			if (similarities.get(i) > best) {
				best = similarities.get(i);
			}
		}
		return best;
	}

	public static SparseVector getCompRowMatrixRow( CompRowMatrix matrix, int rowIndex ) {
		// In compressed-row storage, the entries of row i lie between row pointers i and i+1 of
		// the shared data and column arrays; copying that slice gives the row as a sparse vector
		// of full column width.
		int dataFrom = matrix.getRowPointers()[rowIndex];
		int dataTo = matrix.getRowPointers()[rowIndex+1];
		
		int length = dataTo - dataFrom;

		double[] data = new double[length];
		int[] colIndices = new int[length];
		System.arraycopy( matrix.getData() , dataFrom, data, 0 , length );
		System.arraycopy( matrix.getColumnIndices() , dataFrom, colIndices, 0 , length );
		
		SparseVector row = new SparseVector ( matrix.numColumns(), colIndices, data );
		return row;
	}
	

	/**
	 * Requires a CompRowMatrix despite the Matrix parameter, since each row is extracted through
	 * getCompRowMatrixRow.
	 */
	public static Vector getMatrixSelfNorms (Matrix matrix ) {
		Vector returnVector = new DenseVector( matrix.numRows() );

		for (int i = 0; i < matrix.numRows(); i++) {
			double rowNorm = getCompRowMatrixRow( (CompRowMatrix) matrix, i).norm( Vector.Norm.Two );
			returnVector.set(i, rowNorm );
		}

		return returnVector;
	}

	public static Vector cosineSimilarity(Matrix docs, Vector context) {
		DenseVector resultVector = new DenseVector ( docs.numRows() );
		// The product gives each row's dot product with the context; dividing by the row norm
		// times the context norm turns it into cosine similarity.
		docs.mult (context, resultVector );
		
		Vector docSelfNorms = getMatrixSelfNorms(docs);
		double contextNorm = context.norm( Vector.Norm.Two );
		
		for (int i = 0; i < resultVector.size(); i++) {
			double val = resultVector.get(i) * ( 1d / ( docSelfNorms.get(i) * contextNorm ) );
			resultVector.set(i,val);
		}
		return resultVector;
	}

	/**
	 * Each line is a whitespace-separated integer key followed by its list of integers; a repeated
	 * key throws RuntimeException unless ignoreDuplicates is set, in which case the later line
	 * wins.
	 */
	public static Map<Integer, List<Integer>> readSLTLMap(File file, boolean ignoreDuplicates) throws FileNotFoundException {
		Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
		Scanner sc = new Scanner (file, "UTF-8");
		try {
		while ( sc.hasNextLine() ) {
			String line = sc.nextLine();
			String[] tokens = line.split("\\s+");
			Integer key = Integer.parseInt(tokens[0]);
			ArrayList<Integer> val = new ArrayList<Integer>();
			for (int i = 1; i < tokens.length; i++) {
				val.add(Integer.parseInt(tokens[i]));
			}
			if (ignoreDuplicates || ! map.containsKey(key)  ) {
				map.put(key, val);
			} else {
				throw new RuntimeException();
			}
		}
		} finally {
			sc.close();
		}
		return map;
	}

	/**
	 * Each line is key, tab, integer. A line with more than two fields, or a repeated key when
	 * duplicates are not ignored, throws RuntimeException. The key is trimmed but the number is
	 * not, so the number must have no surrounding spaces.
	 */
	public Map<String, Integer> readLemmaMap(File file, boolean ignoreDuplicates) throws FileNotFoundException {
		Map<String, Integer> map = new HashMap<String, Integer>();
		Scanner sc = new Scanner (file, "UTF-8");
		try {
		while ( sc.hasNextLine() ) {
			String line = sc.nextLine();
			String[] tokens = line.split("\t");
			if (tokens.length > 2 ) {
				throw new RuntimeException();
			}
			String key = tokens[0].trim();
			Integer val = Integer.parseInt(tokens[1]);
			if (ignoreDuplicates || ! map.containsKey(key)  ) {
				map.put(key, val);
			} else {
				throw new RuntimeException();
			}
		}
		} finally {
			sc.close();
		}
		return map;
	}

	/**
	 * Collects lemmas of plain words and of every alternative of each disjunctive word, so all
	 * candidate translations enter the context.
	 */
	public String[] createContext(Sentence sent) {
		ArrayList<String> context = new ArrayList<String>();
		
		for (Element e : sent.getWordsFlat() ) {
			if (e instanceof Word) {
				Word w = (Word) e;
				context.add(w.getLemma());
			} 
			
			if (e instanceof DisjunctiveWord) {
				for (Element ee : ((DisjunctiveWord) e).getElements() ) {
					Word w = (Word) ee;
					context.add(w.getLemma());
				}
			}
		}
		return context.toArray( new String[context.size()] );
	}

	public String convertLemPos(String sourceLemPos) throws FileNotFoundException {
		StringBuilder newpos = new StringBuilder();
		
		// Example: hus/N becomes hus/n, then hus/<model tag> if TagMap maps n; a token without
		// exactly one slash makes the whole input be returned unchanged.
		for (String lempos : sourceLemPos.split ( "\\s+" )  ) {
			String[] tokens = lempos.split("/");
			if ( tokens.length != 2 ) {
				// Not in lemma/pos form, use the input as is
				return sourceLemPos;
			}
			String lemma = tokens[0];
			String pos = tokens[1].toLowerCase();
			String sourcePos = TagMap.getModelTag(sourceLang, pos);
			
			if ( sourcePos != null ) {
				pos = sourcePos;
			}
			newpos.append(new StringBuilder( ).append( lemma ).append("/").append(pos ).append(" ").toString());
		}
		String lempos = newpos.toString().trim();
		logger.info ( "Converted SL lempos " + sourceLemPos + " to " + lempos );
		return lempos;
	}

	public File getSourceTagMapFile() {
		return new File ( basePath , String.format( "%s_lex_to_corp_pos_map", sourceLang.getShortForm()) );
	}
	public File getTargetTagMapFile() {
		return new File ( basePath , String.format( "%s_lex_to_corp_pos_map", targetLang.getShortForm()) );
	}

	public String getModelPath() {
		// basePath is concatenated without a separator, so it must end in one; name sum-model with
		// short forms xx and yy gives <basePath>sum-model-xx-yy/.
		return basePath + ( String.format( "%s-%s-%s/", name, sourceLang.getShortForm(), targetLang.getShortForm() ) );
	}

	public void setLogLevel(Level level) {
		logger.setLevel(level);
	}

	public boolean isTracing() {
		// Tracing means the logger level is INFO or finer; the constructor sets WARNING, so
		// tracing stays off until setLogLevel lowers it.
		if ( logger.getLevel().intValue() <= Level.INFO.intValue() ) {
			return true;
		} 
		return false;
	}

}
