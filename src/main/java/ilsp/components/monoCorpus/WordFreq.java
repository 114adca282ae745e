/*
 * Loads a lemma frequency list and uses it to choose among the alternatives of a DisjunctiveWord.
 * The constructor reads "count lemma" lines into a map. getFreq looks up a lemma, or the first
 * space-separated token of a multi-word lemma, and returns 0 when it is unknown. selectAlternative
 * returns a clone of the best-scoring alternative.
 */
package ilsp.components.monoCorpus;

import iai.resources.ResourcesParseException;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class WordFreq {

	private final Map<String, Integer> lemmaFreq = new HashMap<String, Integer>();

	public WordFreq(File file) throws IOException, ResourcesParseException {
		read(file);
	}

	private void read(File fLemmaFreq) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(fLemmaFreq), "UTF-8"));
		try {
			String nextLine;
			while ((nextLine = reader.readLine()) != null) {
				// Only the first two space-separated fields are used, and a repeated lemma keeps
				// the count from its last line. A line with fewer than two fields throws.
				String[] entry = nextLine.split(" ");
				lemmaFreq.put(entry[1], Integer.parseInt(entry[0]));
			}
		} finally {
			reader.close();
		}
	}

	public int getFreq(String lemma) {

		Integer res = lemmaFreq.get(lemma);
		if (res == null) {
			return 0;
		}
		return res.intValue();
	}

	public int getFreq(Element wrd) {
		if (wrd instanceof Word) {
			return getFreq(((Word) wrd).getLemma());
		}
		if (wrd instanceof MultiWord) {
			String mwlemma = ((MultiWord) wrd).getLemma().split(" ")[0];
			return getFreq(mwlemma);
		}
		return 0;
	}

	public Element selectAlternative(DisjunctiveWord dw) {
		int topFreq = 0;
		Element top = null;
		for (Element el : dw.getElements()) {
			int freq = getFreq(el);
			// A Word replaces any lower score, and ties keep the earlier alternative. A MultiWord
			// is taken only while nothing has scored yet. For example, Word 3 followed by
			// MultiWord 5 keeps the Word, while MultiWord 5 followed by Word 3 keeps the
			// MultiWord.
			if (freq > topFreq && el instanceof Word) {
				topFreq = freq;
				top = (((Word) el).clone());
			} else if (freq > topFreq && topFreq == 0 && el instanceof MultiWord) {
				topFreq = freq;
				top = (((MultiWord) el).clone());
			}
		}
		// When every alternative scores 0, the first element is cloned. Any first element that is
		// not a MultiWord is cast to Word.
		if (top == null) {
			Element first = dw.getElement(0);
			if (first instanceof MultiWord) {
				top = ((MultiWord) first).clone();
			} else {
				top = ((Word) first).clone();
			}
		}
		System.out.println("Disambiguating word based on frequency list: "
				+ dw + " --> " + top);
		return top;
	}
}
