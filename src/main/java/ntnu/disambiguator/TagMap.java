/*
 * Maps lexicon tags to model tags for each language, holding one Mapping per language in a lazily
 * built shared instance. The constructor scans a data directory under the home path and loads
 * every file whose whole name fits the pattern, keyed by the file name's leading lowercase
 * letters. getModelTag picks the Mapping by the language's short form and asks it for the best
 * match.
 */
package ntnu.disambiguator;

import iai.globals.Language;
import iai.resources.Paths;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagMap {
	
	public class Mapping {
		public List<String> externalTags = new ArrayList<String>();
		public List<String> internalTags = new ArrayList<String>();
		
		public Mapping (File mappingFile) throws FileNotFoundException {
			readTagMap(mappingFile, false);
		}
		
		public void readTagMap(File file, boolean ignoreDuplicates) throws FileNotFoundException {
			Scanner sc = new Scanner(file,"UTF-8");
			try {
			while (sc.hasNextLine()) {
				String line = sc.nextLine();
				// Each line holds an external tag and an internal tag separated by whitespace. A
				// third field throws, and a blank line leaves no second field, which makes
				// tokens[1] throw. The two lists stay parallel by index.
				String [] tokens = line.split("\\s+");
				if (tokens.length>2)
					throw new RuntimeException();
				String key = tokens[0].trim();
				String val = tokens[1].trim();
				if (!ignoreDuplicates) {
					if (externalTags.contains(key))
						throw new RuntimeException();
				}
				externalTags.add(key);
				internalTags.add(val);
			}
			} finally {
				sc.close();
			}
		} 
			
		/**
		 * Returns the internal tag of the longest external tag that prefixes the lowercased,
		 * trimmed lexicon tag, taking the first one on ties, or null when none fits. External tags
		 * are not lowercased. Example with v → VERB and vm → MODAL: VMfin becomes vmfin and gives
		 * MODAL.
		 */
		public String getMatch(String lexiconTag) {
			lexiconTag = lexiconTag.toLowerCase().trim();
			/* find best match of substring of tag */
			String bestExtMatch = "";
			String bestIntMatch = null;
			for (int i=0; i<externalTags.size(); i++) {
				String tag = externalTags.get(i);
				if (lexiconTag.startsWith(tag) && tag.length() > bestExtMatch.length()) {
					bestExtMatch = externalTags.get(i);
					bestIntMatch = internalTags.get(i);
				}	
			}
			return bestIntMatch;
		}
	}
	
	public static TagMap instance = null;
	public String tagMapPath = "data/Disambiguator/";
	public Pattern tagMapFilePattern = Pattern.compile("([a-z]+)_lex_to_corp_pos_map");
	Map<String,TagMap.Mapping> maps = new HashMap<String,TagMap.Mapping>();
	
	public TagMap() throws FileNotFoundException {
		File rootPath = new File ( Paths.getHome()+File.separator+tagMapPath+File.separator);
		for (File entry : rootPath.listFiles()) {
			Matcher m = tagMapFilePattern.matcher(entry.getName());
			if (m.matches()) {
				String langID = m.group(1);
				maps.put(langID,new Mapping(entry));
			}
		}
	}

	public static String getModelTag(Language lang, String lexiconTag) throws FileNotFoundException {
		TagMap instance = TagMap.getInstance();
		if (instance.maps.containsKey(lang.getShortForm()))
			return instance.maps.get(lang.getShortForm()).getMatch(lexiconTag);
		else
			return null;
	}

	public static TagMap getInstance() throws FileNotFoundException {
		if (instance==null)
			instance = new TagMap();
		return instance;
	}

}
