/*
 * Reads token frequencies from an SQLite table named tokens through two prepared statements, which
 * are reused and reset before each call. The public constructor opens an existing database file.
 * The protected constructor and the db field let FrequencyDictionaryBuilder attach a connection
 * and prepare the statements after it creates the table. dispose releases both statements and then
 * the connection.
 */
package ntnu.disambiguator;

import com.almworks.sqlite4java.SQLiteConnection;
import com.almworks.sqlite4java.SQLiteException;
import com.almworks.sqlite4java.SQLiteStatement;

import java.io.File;
import java.util.logging.Logger;

public class FrequencyDictionary {
	
	protected SQLiteConnection db = null;	

	private SQLiteStatement countStmtm = null;
	private SQLiteStatement lookupStmtm = null;

	private static String countSql = "select count(token) from tokens;";
	private static String lookupSql = "select freq from tokens where token = ?;";
	
	
	protected FrequencyDictionary() {
	}
	
	public FrequencyDictionary (File dbFile) throws SQLiteException {
		db = new SQLiteConnection(dbFile);
		db.open();
		createPreparedStatements();
		
	}

	public void dispose() {
		countStmtm.dispose();
		lookupStmtm.dispose();
		db.dispose();
	}

	protected void createPreparedStatements() throws SQLiteException {
		countStmtm = db.prepare(countSql);
		lookupStmtm = db.prepare(lookupSql);
	}
	
	/**
	 * Read by the builder: only counts strictly above this value are stored.
	 */
	protected int minimumFrequency  = 10;

	public static String deTenTenLemmaDBPath = "data/Disambiguator/deTenTenLemma-db";
	public static String deTenTenLemPosDBPath = "data/Disambiguator/deTenTenLemPos-db";
	public static String enTenTenLemmaDBPath = "data/Disambiguator/enTenTenLemma-db";
	public static String enTenTenLemPosDBPath = "data/Disambiguator/enTenTenLemPos-db"; 
	
	public int getLength() throws SQLiteException {
		int len = 0;
		countStmtm.reset();
		if (countStmtm.step()){
			len = countStmtm.columnInt(0);
		} else {
			throw new RuntimeException();
		}
		return len;

	}	
	

	/**
	 * Lowercases the lemma before the exact match, so stored tokens must be lowercase. An unknown
	 * lemma gives 0.
	 */
	public int lookup(String lemma) throws SQLiteException {
		int val = 0;
		lookupStmtm.reset();
		lookupStmtm.bind(1,lemma.toLowerCase());
		if (lookupStmtm.step()) {
			val = lookupStmtm.columnInt(0);
			if (lookupStmtm.step()) { /* duplicate entry; shouldn't happen */
				Logger.getAnonymousLogger().warning("Duplicate frequency dictionary entries for lemma: " + lemma);
			}
		}
		return val;
	}

}
