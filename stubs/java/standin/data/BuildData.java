package standin.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import com.almworks.sqlite4java.SQLiteConnection;
import com.almworks.sqlite4java.SQLiteStatement;

import ntnu.disambiguator.FrequencyDictionaryBuilder;
import ntnu.disambiguator.FrequencyDisambiguator;

/**
 * Build step (run by Maven from stubs/ after the test sources compile) that makes the binary and
 * bulky model files of the stand-in home from the text committed beside them:
 * <ul>
 * <li>each sqlite n-gram model data/Models/db/NAME/NAME.db from the ARPA file NAME.arpa beside it,
 * in the tables that ntnu.lm.DBLangModel reads;</li>
 * <li>each word-sense model matrix matrices/*.mtx.gz under data/Disambiguator from its plain
 * MatrixMarket text *.mtx;</li>
 * <li>a model's tl_vocab_index from its tl_vocab_words (the named words, in column order), padded
 * with filler words that stand for the rest of a full model's vocabulary up to the column count
 * of the model's matrices;</li>
 * <li>data/Disambiguator/dewac-freq-db from the list dewac-freq-list with the project's own
 * FrequencyDictionaryBuilder.</li>
 * </ul>
 * Every file is made anew on each run.
 */
public class BuildData {

	public static void main(String[] args) throws Exception {
		Logger.getLogger("com.almworks.sqlite4java").setLevel(Level.WARNING);
		for (File dir : listDirs(new File("data/Models/db"))) {
			File arpa = new File(dir, dir.getName() + ".arpa");
			if (arpa.isFile())
				arpaToDB(arpa, new File(dir, dir.getName() + ".db"));
		}
		buildWsmModels(new File("data/Disambiguator"));
		File freqDB = new File(FrequencyDisambiguator.dewacDBPath);
		freqDB.delete();
		FrequencyDictionaryBuilder.fileFrequencyDictionary(new File("data/Disambiguator/dewac-freq-list"), freqDB)
				.dispose();
	}

	private static File[] listDirs(File dir) {
		File[] dirs = dir.listFiles(File::isDirectory);
		return dirs == null ? new File[0] : dirs;
	}

	/**
	 * Writes the n-grams of an ARPA file into the tables tokens and grams_1 to grams_3 (log10
	 * probability and back-off weight, 0 where the file gives none).
	 */
	static void arpaToDB(File arpa, File db) throws Exception {
		db.delete();
		SQLiteConnection conn = new SQLiteConnection(db);
		conn.open(true);
		conn.exec("create table tokens (id integer primary key, token text unique not null)");
		conn.exec("create table grams_1 (id_1 integer primary key, prob real, bow real)");
		conn.exec("create table grams_2 (id_1 integer, id_2 integer, prob real, bow real, primary key (id_1, id_2))");
		conn.exec("create table grams_3 (id_1 integer, id_2 integer, id_3 integer, prob real, bow real, primary key (id_1, id_2, id_3))");
		conn.exec("begin");
		Map<String, Integer> ids = new HashMap<String, Integer>();
		SQLiteStatement addToken = conn.prepare("insert into tokens (id, token) values (?, ?)");
		SQLiteStatement[] addGram = new SQLiteStatement[4];
		for (int n = 1; n <= 3; n++) {
			StringBuilder sql = new StringBuilder("insert into grams_" + n + " values (");
			for (int i = 0; i < n + 2; i++)
				sql.append(i == 0 ? "?" : ", ?");
			addGram[n] = conn.prepare(sql.append(")").toString());
		}
		int order = 0;
		for (String line : Files.readAllLines(arpa.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.matches("\\\\[1-3]-grams:")) {
				order = line.charAt(1) - '0';
				continue;
			}
			if (line.isEmpty() || line.startsWith("\\") || order == 0)
				continue;
			String[] fields = line.split("\\s+");
			SQLiteStatement insert = addGram[order];
			for (int i = 1; i <= order; i++) {
				Integer id = ids.get(fields[i]);
				if (id == null) {
					ids.put(fields[i], id = ids.size() + 1);
					addToken.bind(1, id).bind(2, fields[i]).step();
					addToken.reset();
				}
				insert.bind(i, id);
			}
			insert.bind(order + 1, Double.parseDouble(fields[0]));
			insert.bind(order + 2, fields.length > order + 1 ? Double.parseDouble(fields[order + 1]) : 0);
			insert.step();
			insert.reset();
		}
		conn.exec("commit");
		conn.dispose();
	}

	private static void buildWsmModels(File dir) throws IOException {
		for (File sub : listDirs(dir)) {
			if (!sub.getName().equals("matrices")) {
				buildWsmModels(sub);
				continue;
			}
			int columns = 0;
			for (File mtx : sub.listFiles((d, name) -> name.endsWith(".mtx"))) {
				columns = columnCount(mtx);
				try (InputStream in = new FileInputStream(mtx);
						OutputStream out = new GZIPOutputStream(new FileOutputStream(mtx.getPath() + ".gz"))) {
					in.transferTo(out);
				}
			}
			File words = new File(dir, "tl_vocab_words");
			if (words.isFile())
				writeVocabulary(Files.readAllLines(words.toPath(), StandardCharsets.UTF_8), columns,
						new File(dir, "tl_vocab_index"));
		}
	}

	/**
	 * @return the column count on the size line of a MatrixMarket file
	 */
	private static int columnCount(File mtx) throws IOException {
		try (BufferedReader in = Files.newBufferedReader(mtx.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()).startsWith("%"))
				;
			return Integer.parseInt(line.trim().split("\\s+")[1]);
		}
	}

	private static void writeVocabulary(List<String> words, int size, File index) throws IOException {
		try (PrintWriter out = new PrintWriter(index, "UTF-8")) {
			for (int i = 0; i < Math.max(size, words.size()); i++)
				out.print((i < words.size() ? words.get(i) : "@filler" + i) + "\t" + i + "\n");
		}
	}
}
