/*
 * Answers n-gram log-probability queries from an SQLite database holding unigram, bigram and
 * trigram tables, and backs off Katz-style when an n-gram is absent. getProb turns words into
 * lemma strings and checks an in-memory cache; on a miss it calls getProbKatz, which recurses
 * through retrieveFromDB. Every lookup shares the three prepared statements and resets each one
 * after use, and dispose releases them and the connection.
 */
package ntnu.lm;

import com.almworks.sqlite4java.SQLiteConnection;
import com.almworks.sqlite4java.SQLiteException;
import com.almworks.sqlite4java.SQLiteStatement;

import iai.model.Prob;
import iai.mwviterbi.ILangModel;
import iai.mwviterbi.IWord;
import iai.resources.Paths;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBLangModel implements ILangModel {
	
	/**
	 * Log value returned for a word missing from grams_1, and also the backoff weight charged for
	 * a context missing from the database.
	 */
	private static final float UNKNOWN_PENALTY = -20f;
	private static float UNKNOWN_BACKOFF_WEIGHT = UNKNOWN_PENALTY;
	
	private boolean downcase = true;

	public String defaultModelPath = "data/Models/db/";
	
	public SQLiteConnection conn = null;
	
	public int order = 3;
		
	public String gram1StmtStr = "select prob, bow from grams_1 where id_1 = (select id from tokens where token = ?)";
	public String gram2StmtStr = "select prob, bow from grams_2 where id_1 = (select id from tokens where token = ?) and id_2 = (select id from tokens where token = ?)";
	public String gram3StmtStr = "select prob, bow from grams_3 where id_1 = (select id from tokens where token = ?) and id_2 = (select id from tokens where token = ?) and id_3 = (select id from tokens where token = ?)";
	
	public SQLiteStatement gram1Stmt;
	public SQLiteStatement gram2Stmt;
	public SQLiteStatement gram3Stmt;
	
	/**
	 * Keyed by keyFromNGram; cacheSize only sets the initial capacity, and nothing in this class
	 * removes entries.
	 */
	public LinkedHashMap<String, Double> cache;
	public static int defaultCacheSize = 10000;
	
	// Logging
	private static final Logger logger = Logger.getLogger(DBLangModel.class.getName());

	/**
	 * Opens home/data/Models/db/<modelName>/<modelName>.db and prepares the lookup statements
	 * once; failures to open the database or prepare a statement surface as SQLiteException.
	 */
	public DBLangModel(String modelName, boolean downcase, int cacheSize) throws SQLiteException {
		this.downcase = downcase;
		File root = Paths.getHome();
		File dbFile = new File(root, defaultModelPath + modelName + File.separator + modelName + ".db");
		conn = new SQLiteConnection(dbFile);
		conn.open();
		gram1Stmt = conn.prepare(gram1StmtStr);
		gram2Stmt = conn.prepare(gram2StmtStr);
		gram3Stmt = conn.prepare(gram3StmtStr);
		
		// Check if tracing is on.
		if (System.getProperty("LLM_TRACE") != null) {
			logger.info("Large LM access tracing enabled");
			logger.setLevel(Level.FINE );		
			// Let the console handlers print all levels.
			for (Handler h : logger.getParent().getHandlers()) {
				if (h instanceof ConsoleHandler) {
					h.setLevel(Level.ALL);
				}
			}
		}
		
		cache = new LinkedHashMap<String, Double>(cacheSize);		
	}
	
	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public double getProb(IWord... nGram) {
		String[] words = new String[nGram.length];
		for (int i=0;i<nGram.length;i++) {
			String lemma = nGram[i].getLemma();
			if (this.downcase) {
				lemma = lemma.toLowerCase();
			}
			words[i] = lemma;
		}
		return getProb(words);
	}
	
	
	public double getProb(String... words) {
        Double cacheLookup = retrieveFromCache(words);
        if (cacheLookup != null) {
        	return cacheLookup;
        }

        double prob = getProbKatz(words);
        addToCache(words, prob);
        
        return prob;
	}
	
	private void addToCache( String[] words, double prob ) {
		String key = keyFromNGram(words);
	    cache.put(key, prob);
	}
	
	private Double retrieveFromCache( String[] words ) {
		String key = keyFromNGram(words);
		return cache.get(key);
	}
	
	/**
	 * Brackets every word with bars, so {"a","bc"} gives |a|bc| and {"ab","c"} gives |ab|c|, which
	 * keeps the two apart.
	 */
	private String keyFromNGram(String[] words) {
		String key = "|";
		for (String word : words) {
			key += word + "|";
		}
		return key;
	}
	
	/**
	 * For {a,b,c} with no trigram, the result is bow(a,b) plus getProbKatz(b,c); if (b,c) is
	 * missing too, bow(b) of -0.3 and a logprob(c) of -4 give -4.3 for that part. A missing
	 * context costs -20 instead of its weight. Sequences longer than three are never found, so
	 * they back off the same way.
	 */
	public double getProbKatz(String... words) {
		Prob prob = retrieveFromDB(words);
		if (prob != null) {
			return prob.logProb;
		} else if (words.length == 1) {
			return UNKNOWN_PENALTY;
		} else {			
			String[] backoffWords = new String[words.length-1];
			System.arraycopy(words, 0, backoffWords, 0, backoffWords.length);
			
			String[] nextWords = new String[words.length-1];
			System.arraycopy(words, 1, nextWords, 0, nextWords.length);

			Prob backoff = retrieveFromDB(backoffWords);
			float bow = Float.NaN;
			if (backoff != null) {
				bow = backoff.backoff;
			}
			else {
				bow = UNKNOWN_BACKOFF_WEIGHT;
			}
			double nextProb = getProbKatz(nextWords);
			return bow + nextProb;
		}
	}
	
	public Prob retrieveFromDB(String[] words) {
		
		Prob prob = null;
		double p = Double.NaN;
		double q = Double.NaN;
		
		try {
			switch (words.length) {				
				case 1:
					gram1Stmt.bind(1, words[0]);
					// A statement must be reset after each step, hit or miss, before it can be
					// bound again for the next lookup.
					if (!gram1Stmt.step()) {
						gram1Stmt.reset();
						logger.fine("LLM 1-gram access miss: " + keyFromNGram(words));
						return null;
					}
					p = gram1Stmt.columnDouble(0);
					q = gram1Stmt.columnDouble(1);
					
					gram1Stmt.reset();
					
					break;
					
				case 2:
					gram2Stmt.bind(1, words[0]);
					gram2Stmt.bind(2, words[1]);
					if (!gram2Stmt.step()) {
						gram2Stmt.reset();
						logger.fine("LLM 2-gram access miss: " + keyFromNGram(words));
						return null;
					}
					p = gram2Stmt.columnDouble(0);
					q = gram2Stmt.columnDouble(1);
					
					gram2Stmt.reset();

					break;
					
				case 3:
					gram3Stmt.bind(1, words[0]);
					gram3Stmt.bind(2, words[1]);
					gram3Stmt.bind(3, words[2]);
					if (!gram3Stmt.step()) {
						gram3Stmt.reset();
						logger.fine("LLM 3-gram access miss: " + keyFromNGram(words));
						return null;
					}
					p = gram3Stmt.columnDouble(0);
					q = gram3Stmt.columnDouble(1);
					
					gram3Stmt.reset();
					
					break;
					
				default:
					return null;
			}
		} catch (SQLiteException e) {
			// Resets all three so that later lookups can bind again, then rethrows the error
			// unchecked.
			resetQuietly(gram1Stmt);
			resetQuietly(gram2Stmt);
			resetQuietly(gram3Stmt);
			throw new IllegalStateException("LLM access failed: " + keyFromNGram(words), e);
		}
		
		prob = new Prob((float) p, (float)q);
		
		return prob;
	
	}

	private void resetQuietly(SQLiteStatement stmt) {
		try {
			stmt.reset();
		} catch (SQLiteException e) {
			logger.log(Level.WARNING, "LLM statement reset failed", e);
		}
	}

	/**
	 * Statements are disposed before the connection that owns them; no lookup may follow.
	 */
	public void dispose() {

		gram1Stmt.dispose();
		gram2Stmt.dispose();
		gram3Stmt.dispose();
		
		conn.dispose();
	}
}
