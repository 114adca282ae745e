/*
 * Builds a FrequencyDictionary from a plain-text frequency list, either in memory or in a new
 * database file, and returns it open with its lookup statements prepared. createDictionaryDB
 * creates the tokens table and index and prepares the dictionary's statements. It then reads the
 * list line by line, merging each entry into the table through a lookup followed by an insert or
 * an update. main builds four on-disk databases from fixed relative paths, one after another.
 */
package ntnu.disambiguator;

import com.almworks.sqlite4java.SQLiteConnection;
import com.almworks.sqlite4java.SQLiteException;
import com.almworks.sqlite4java.SQLiteStatement;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.logging.Logger;

public class FrequencyDictionaryBuilder {
	
	// the line lemma frequency file
	public static String deTenTenLemmaFreqPath = "../wtd-presemt/local/data/freqs/deTenTen_id-lemma-count";
    public static String deTenTenLemPosFreqPath = "../wtd-presemt/local/data/freqs/deTenTen_id-lempos-count";
	public static String enTenTenLemmaFreqPath = "../wtd-presemt/local/data/freqs/enTenTen_id-lemma-count";
	public static String enTenTenLemPosFreqPath = "../wtd-presemt/local/data/freqs/enTenTen_id-lempos-count";
	
	
	public static String createDBSql = "create table tokens (id integer primary key autoincrement, token text unique not null, freq integer not null);";
	public static String createTokenIndexSql = "create index token_index on tokens (token);";
	public static String pragmaSql = "pragma case_sensitive_like = true;";

	public static String insertTokenSql = "insert into tokens (token, freq) values (?1, ?2);";
	public static String updateTokenSql = "update tokens set freq = ?2 where token = ?1;";


	/**
	 * The connection has no file, so the data is lost once the returned dictionary is disposed.
	 */
	public static FrequencyDictionary memoryFrequencyDictionary(File freqFile) throws FileNotFoundException, SQLiteException {
		FrequencyDictionary freqDict = new FrequencyDictionary();
		freqDict.db = new SQLiteConnection();
		createDictionaryDB(freqDict,freqFile);
		return freqDict;
	}

	public static FrequencyDictionary fileFrequencyDictionary(File freqFile, File dbFile) throws FileNotFoundException, SQLiteException {
		/* refuses to overwrite an existing database */
		if (dbFile.exists()) {
			throw new RuntimeException();
		}
		FrequencyDictionary freqDict = new FrequencyDictionary();
		freqDict.db = new SQLiteConnection(dbFile);
		createDictionaryDB(freqDict,freqFile);
		return freqDict;
	}

	private static void createDictionaryDB(FrequencyDictionary freqDict, File freqFile) throws SQLiteException, FileNotFoundException {

		SQLiteStatement insertTokenStmt = null;
		SQLiteStatement updateTokenStmt = null;
		SQLiteConnection db = freqDict.db;
		Scanner sc = null;
		boolean built = false;
		try {
		
		// open(true) allows the file to be created. The table must exist before
		// createPreparedStatements, because preparing a statement on a missing table fails.
		db.open(true);
		db.exec(createDBSql);
		db.exec(createTokenIndexSql);
		db.exec(pragmaSql);
		freqDict.createPreparedStatements();
		insertTokenStmt = db.prepare(insertTokenSql);
		updateTokenStmt = db.prepare(updateTokenSql);
		
		
		sc = new Scanner(freqFile,"UTF-8");
		long index = 0;
		while (sc.hasNextLine()) {
			index++;
			String line = sc.nextLine();
			// Each line must split into exactly three whitespace-separated fields, with the token
			// second and the count third. A line with leading whitespace, or a token containing a
			// space, gives a different field count and is logged and skipped.
			String [] tokens = line.split("\\s+");
			if (tokens.length != 3) {
				Logger.getAnonymousLogger().warning("Could not parse line "+index+" : "+line);
				continue;
			}
			String word = tokens[1].trim().toLowerCase();
			String freqStr = tokens[2].trim();
			// A non-numeric count throws NumberFormatException, which ends the build; the finally
			// block then disposes the connection.
			Integer freq = Integer.parseInt(freqStr);
			
			/* decide which of the two statements to execute */
			
			int previous = freqDict.lookup(word);
			// Counts of 10 or less are dropped line by line and never summed. Example after
			// lowercasing: Haus 12 inserts haus = 12, haus 5 is skipped, and HAUS 30 finds 12 and
			// updates the row to 42.
			if (freq > freqDict.minimumFrequency && previous==0) { // nothing in db yet
				insertTokenStmt.bind(1,word);
				insertTokenStmt.bind(2,freq);
				insertTokenStmt.stepThrough();
				insertTokenStmt.reset();
			} else if (freq > freqDict.minimumFrequency){ // there's something already
				updateTokenStmt.bind(1,word);
				updateTokenStmt.bind(2, freq + previous);
				updateTokenStmt.stepThrough();
				updateTokenStmt.reset();
			}
		}		
		// On success the connection stays open for the caller, who owns it and must call dispose
		// on the dictionary.
		built = true;
		} finally {
			if (sc != null) sc.close();
			if (insertTokenStmt != null) insertTokenStmt.dispose();
			if (updateTokenStmt != null) updateTokenStmt.dispose();
			if (!built) db.dispose();
		}
	}
	
	public static void main (String args[]) throws FileNotFoundException, SQLiteException {
		File freqFile = new File(deTenTenLemmaFreqPath);
		File dbFile = new File(FrequencyDictionary.deTenTenLemmaDBPath);
		fileFrequencyDictionary(freqFile, dbFile);
		
		
		File freqFile1 = new File(deTenTenLemPosFreqPath);
		File dbFile1 = new File(FrequencyDictionary.deTenTenLemPosDBPath);
		fileFrequencyDictionary(freqFile1, dbFile1);
		
		File freqFile2 = new File(enTenTenLemmaFreqPath);
		File dbFile2 = new File(FrequencyDictionary.enTenTenLemmaDBPath);
		fileFrequencyDictionary(freqFile2, dbFile2);
				
		File freqFile3 = new File(enTenTenLemPosFreqPath);
		File dbFile3 = new File(FrequencyDictionary.enTenTenLemPosDBPath);
		fileFrequencyDictionary(freqFile3, dbFile3);
	}
}
