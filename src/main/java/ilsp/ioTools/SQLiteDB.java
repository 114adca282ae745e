package ilsp.ioTools;

import java.io.File;

import com.almworks.sqlite4java.SQLiteConnection;
import com.almworks.sqlite4java.SQLiteException;
import com.almworks.sqlite4java.SQLiteStatement;

/**
 * One connection to a sqlite database file, shared by the whole process.
 * Errors are printed, not thrown.
 */
public class SQLiteDB {

	private static final SQLiteDB INSTANCE = new SQLiteDB();

	private SQLiteConnection db;
	private SQLiteStatement query;

	private SQLiteDB() {
	}

	public static SQLiteDB getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the database file, creating it if needed, and closes the one open
	 * before.
	 */
	public void connect(String dbFile) {
		disconnect();
		try {
			db = new SQLiteConnection(new File(dbFile));
			db.open(true);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		releaseQuery();
		if (db != null) {
			db.dispose();
			db = null;
		}
	}

	/**
	 * Runs statements that give no rows.
	 */
	public void exec(String sql) {
		try {
			db.exec(sql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepares a query whose rows fetch returns.
	 */
	public void prepareQuery(String sql) {
		releaseQuery();
		try {
			query = db.prepare(sql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the next row of the prepared query as its column values, or null
	 *         when there are no more rows
	 */
	public Object[] fetch() {
		try {
			if (query != null && query.step()) {
				Object[] row = new Object[query.columnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = query.columnValue(i);
				return row;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		releaseQuery();
		return null;
	}

	private void releaseQuery() {
		if (query != null) {
			query.dispose();
			query = null;
		}
	}

}
