/*
 * Maps each fine-grained POS tag known to a PosFinder onto a coarser tag for a language pair. At
 * construction, every tag is written one per line to a temporary file, an external reduction in
 * Resources turns that file into one space-separated string, and the reduced tags are paired with
 * the written tags by position.
 */
package iai.pos;

import iai.globals.CharsetConstants;
import iai.globals.Language;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maintains a relation of POS to coarse-grained POS tags. The reduced POS tags
 * depend on the language pair.
 * 
 */
public class PosReducer {

	private final Map<String, String> tag2reducedTag = new HashMap<String, String>();

	/**
	 * @param sLang
	 *            source language description
	 * @param tLang
	 *            target language description
	 */
	public PosReducer(Language sLang, Language tLang, PosFinder f)
			throws IOException, ResourcesParseException {
		read(sLang, tLang, f);
	}

	public String getReducedTag(String tag) {
		// Tags with no mapping come back unchanged, so unknown tags fall through as themselves.
		return tag2reducedTag.containsKey(tag) ? tag2reducedTag.get(tag) : tag;
	}

	private void read(Language sLang, Language tLang, PosFinder f)
			throws IOException, ResourcesParseException {

		File tmp = FileUtils.createRandomTmpFile();
		BufferedWriter writer = FileUtils.getBufferedWriter(tmp,
				CharsetConstants.UTF8);

		Set<String> tagSet = f.getAllTags();
		
		String[] tags = new String[tagSet.size()];
		int i = 0;
		for (String nextTag : tagSet) {
			writer.write(nextTag);
			// The array keeps the exact order in which tags were written, so the results can be
			// matched by index.
			tags[i++] = nextTag;
			writer.newLine();
		}
		writer.close();

		try {
			// The i-th token of the result is paired with tags[i]; this relies on the output
			// keeping the file's line order.
			String[] res = Resources.reducePosList(tmp, sLang, tLang)
					.split(" ");
			for (i = 0; i < res.length; i++)
				tag2reducedTag.put(tags[i], res[i].trim());
		} catch (ProcessExecutor.ProcessException e) {
			ResourcesParseException ex = new ResourcesParseException(e);
			throw ex;
		}
	}
}
