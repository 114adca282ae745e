package ilsp.ioTools;

import ilsp.components.XmlCorpusHandler;
import ilsp.core.Document;
import ilsp.core.VectorElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Reads and writes text and XML corpus files. Text is UTF-8 unless an encoding
 * is given. A file that cannot be read gives an empty result and a message.
 */
public class FileIO {

	public static String readFileToString(File f) {
		return readFileToString(f, "UTF-8", 0);
	}

	/**
	 * @param mode kept for the callers; the whole text is returned in every mode
	 */
	public static String readFileToString(File f, String encoding, int mode) {
		try {
			return new String(Files.readAllBytes(f.toPath()), Charset.forName(encoding));
		} catch (IOException e) {
			System.err.println("FileIO: cannot read " + f + ": " + e);
			return "";
		}
	}

	public static StringBuffer readFileToStringBuffer(File f, String encoding) {
		return new StringBuffer(readFileToString(f, encoding, 0));
	}

	/**
	 * @return the lines of the file, without line ends
	 */
	public static ArrayList<String> readFileToArray(File f, String encoding) {
		String s = readFileToString(f, encoding, 0);
		ArrayList<String> lines = new ArrayList<String>();
		if (!s.isEmpty())
			lines.addAll(Arrays.asList(s.split("\r?\n", -1)));
		// a final line end starts no further line
		if (s.endsWith("\n"))
			lines.remove(lines.size() - 1);
		return lines;
	}

	public static ArrayList<String> readFileToArray(File f) {
		return readFileToArray(f, "UTF-8");
	}

	public static ArrayList<String> readFile(String path, String encoding) {
		return readFileToArray(new File(path), encoding);
	}

	public static void writeFile(File f, CharSequence s) {
		writeFile(f, s, "UTF-8");
	}

	/**
	 * Writes the text over the file, creating its folder if needed.
	 */
	public static void writeFile(File f, CharSequence s, String encoding) {
		try {
			File parent = f.getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			Files.write(f.toPath(), s.toString().getBytes(Charset.forName(encoding)));
		} catch (IOException e) {
			throw new RuntimeException("FileIO: cannot write " + f, e);
		}
	}

	/**
	 * Reads an XML corpus file into a Document whose children are its
	 * sentences.
	 */
	public static VectorElement readXMLFileToElement(String path, String encoding)
			throws FileNotFoundException {
		return parse(path, encoding, new XmlCorpusHandler(new Document(0)));
	}

	/**
	 * Reads an XML corpus file, keeping the sentences with ids from minId to
	 * maxId.
	 */
	public static VectorElement readXMLFileToElement(String path, String encoding, int minId,
			int maxId) throws FileNotFoundException {
		return parse(path, encoding, new XmlCorpusHandler(minId, maxId, new Document(0)));
	}

	private static VectorElement parse(String path, String encoding, XmlCorpusHandler handler)
			throws FileNotFoundException {
		try (InputStream in = new FileInputStream(path)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			InputSource source = new InputSource(in);
			source.setEncoding(encoding);
			factory.newSAXParser().parse(source, handler);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (VectorElement) handler.returnRoot();
	}

}
