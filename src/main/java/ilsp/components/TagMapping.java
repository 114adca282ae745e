package ilsp.components;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.ioTools.FileIO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Per best tag translation with structure preservation.
 */
public class TagMapping{

	/**
	 * Keys are either a bare source tag or a source tag plus "__" plus a lemma. Each list keeps
	 * file order, and getTlTag(lemma, slTag) returns its first entry, so that order decides the
	 * default target tag.
	 */
	private HashMap<String, ArrayList<TagMapEntry>> tagFreq = 
		new HashMap<String, ArrayList<TagMapEntry>>();
	
	/**
	 * One target tag with its accumulated frequency. Entries whose tag strings are equal are
	 * merged by adding their frequencies.
	 */
	private class TagMapEntry{
		
		protected String tag;
		protected int freq;
		
		private TagMapEntry(final String tag, final int freq){
			this.tag = new String(tag);
			this.freq = freq;
			
		}//constructor
		
		private void addToFreq(final int freqToAdd){
			freq += freqToAdd;
		}
		
		private String getTag(){
			return tag;
		}
		
		private int getFreq(){
			return freq;
		}
		
		@Override
		public String toString(){
			return new StringBuilder("(").append(tag).append(",").
				append(freq).append(")").toString();
		}
		
	}//TagMapEntry
	
	/**
	 * Constructor
	 * @param sLang the source language
	 * @param tLang the target language
	 */
	public TagMapping(final Language sLang, final Language tLang){
		readGrammarFile(sLang, tLang);
	}//end
	
	/**
	 * Reads the structure preservation and structural changes files
	 * into the tag frequency map.
	 * @param sLang the source language
	 * @param tLang the target language
	 */
	private void readGrammarFile(final Language sLang, final Language tLang){
		ArrayList<String> rows =FileIO.readFileToArray(Paths.getStrucPreservPath(sLang, tLang));
		for (String row : rows){
			// The key part is everything before the first "<" of the row.
			String initTag = row.split("<")[0];
			String tag = "";
			// Alternatives follow " <=> " and are separated by "|". A row without " <=> " throws
			// ArrayIndexOutOfBoundsException.
			final String[] sFreqs = row.split(" <=> ")[1].split("\\|");
			for (final String frq : sFreqs) {
				final ArrayList<TagMapEntry> freqs = new ArrayList<TagMapEntry>();
				// An alternative without "{" adds no entry, but the merge below still runs under
				// the current tag.
				if(frq.contains("{")){
					final String[] entry =frq.split("\\{");
					final String sEntry =entry[0];
					Integer freq = 0;
					// With a lemma, the key becomes initTag + "__" + lemma. For example, NN with
					// {lem="the_ART",freq=8} gives key "NN__the_ART" and frequency 8.
					if(entry[1].contains("\",")){
						String[] tmp = entry[1].split("\",");
						tag = initTag+ "__" + tmp[0].replace("lem=\"", "");							
						// A non-numeric freq value throws NumberFormatException and aborts
						// construction.
						freq = new Integer(tmp[1].replace("freq=", "").replace("}",""));
					}else{						
						tag = initTag;
						freq = new Integer(entry[1].replace("freq=", "").replace("}",""));
					}
					freqs.add(new TagMapEntry(sEntry, freq));
				}///if contains
				// A target tag already listed under the key gets this frequency added to it.
				// Unseen target tags are appended.
				ArrayList<TagMapEntry> ret = tagFreq.get(tag);
				if(ret != null) {
					for(TagMapEntry tmeNew : freqs){
						boolean found = false;
						for(TagMapEntry tmeOld : ret)
							//if we have an old entry get its freq and add new
							if(tmeOld.getTag().compareTo(tmeNew.getTag()) == 0){
								tmeOld.addToFreq(tmeNew.getFreq());
								found = true;
							}
						if(!found)
							ret.add(tmeNew);
					}						
				}//if not null
				else {
					tagFreq.put(tag, freqs);
				}
			}//for freqs						
		}//for rows
		//reading from structural changes file		
		rows =FileIO.readFileToArray(Paths.getStrucChangePath(sLang, tLang));
		for (String row : rows){
			String initTag = row.split("<")[0];
			// Rows whose bare tag already has an entry from the preservation file are skipped, so
			// preservation data takes precedence.
			if(!tagFreq.containsKey(initTag)){
				String tag = "";
				final String[] sFreqs = row.split(" <=> ")[1].split("\\|");
				for (final String frq : sFreqs) {
					String extraWord = "";
					final ArrayList<TagMapEntry> freqs = new ArrayList<TagMapEntry>();
					if(frq.contains("{")){
						final String[] entry =frq.split("\\{");
						final String sEntry =entry[0];
						Integer freq = 0;
						//							"dt_determiner{lem=\"the_ART\",freq=8}|"
						if(entry[1].contains("\",")){
							String[] tmp = entry[1].split("\",");
							// For example, "dt_determiner{lem=\"the_ART\",freq=8}" gives the entry
							// tag "dt_determiner<#>the_ART__dt_determiner".
							tag = initTag;
							extraWord = tmp[0].replace("lem=\"", "") + "__" +entry[0];							
							freq = new Integer(tmp[1].replace("freq=", "").replace("}",""));
						}else{						
							tag = initTag;
							freq =
								new Integer(entry[1].replace("freq=", "").replace("}",""));
						}
						if(extraWord.length()==0)
							freqs.add(new TagMapEntry(sEntry, freq));
						else
							freqs.add(new TagMapEntry(sEntry+"<#>"+extraWord, freq));
					}///if contains
					ArrayList<TagMapEntry> ret = tagFreq.get(tag);
					if(ret != null) {
						for(TagMapEntry tmeNew : freqs){
							boolean found = false;
							for(TagMapEntry tmeOld : ret)
								//if we have an old entry get its freq and add new
								if(tmeOld.getTag().compareTo(tmeNew.getTag()) == 0){
									tmeOld.addToFreq(tmeNew.getFreq());
									found = true;
								}
							if(!found)
								ret.add(tmeNew);
						}						
					}//if not null
					else {
						tagFreq.put(tag, freqs);
					}
				}//for freqs						
			}//contains map
		}//for rows		
	}	
	
	/**
	 * Returns the best translation equivalent for the source language tag.
	 * @param lemma
	 * @param slTag
	 * @return
	 */
	public String getTlTag(final String lemma, final String slTag){
		final ArrayList<TagMapEntry> ret = getTlTags(lemma, slTag);
		if(ret != null)
			return ret.get(0).getTag();
		return null;
	}//getTlTag
	
	
	/**
	 * Tries to find a highest frequency translation equivalent for 
	 * the source language tag. 
	 * 
	 * e.g. NN to NNS is more prominent than NN to JJ, then NNS is preferred.
	 * @param lemma
	 * @param slTag
	 * @param tlPoS
	 * @return
	 */
	public String getTlTag(final String lemma, final String slTag, String tlPoS){
		final ArrayList<TagMapEntry> ret = getTlTags(lemma, slTag);
		// A lone "-" is left unsplit, since "-".split("-") yields an empty array. "NN-x" becomes
		// "NN".
		if(tlPoS.contains("-") && tlPoS.length()>1)
			tlPoS = tlPoS.split("-")[0];
		if(ret != null){
			for(TagMapEntry tgentry : ret) {
				final String tag = tgentry.getTag();
				// This is a case-insensitive prefix test, and the first match in list order wins.
				// For example, "nn" matches "NNS".
				if(tag.toLowerCase().startsWith(tlPoS.toLowerCase()))
					return tag;
			}
		}
		//just return what was sent as output
		return tlPoS.toUpperCase();
	}//getTlTag
	
	
	/**
	 * Returns all translation equivalents records found for the words's lemma 
	 * and the source language tag.
	 * If none are found null is returned.
	 * @param lemma
	 * @param slTag
	 * @return
	 */
	public ArrayList<TagMapEntry> getTlTags(final String lemma, String slTag){
		
		
		// Lemma-specific keys are tried before bare tags. String.matches needs a whole-string
		// match, and when several keys match, HashMap iteration order decides which one is used.
		for(String key : tagFreq.keySet()){			
			//check for the the tag_lemma rule
			final String key2 = escapeCharacters(key);
			// For example, slTag "NN" with lemma "the_ART" is tested against the key
			// "NN__the_ART".
			if(new String(slTag + "__" + lemma).matches(key2))
				return tagFreq.get(key);
		}
		//if that didn't succeed try to match with the initial rule
		for(String key : tagFreq.keySet()){
			final String key2 = escapeCharacters(key);
			if(slTag.matches(key2))
				return tagFreq.get(key);
		}
		return null;
	}//getTlTags
	
	/**
	 * Keys are used as regular expressions. Only ( ) * + $ ? ^ are escaped, so ".", "[" and "|"
	 * keep their regex meaning.
	 */
	private String escapeCharacters(final String str){
		String ret = "";
		ret = str.replace("(", "\\(");
		ret = ret.replace(")", "\\)");
		ret = ret.replace("*", "\\*");
		ret = ret.replace("+", "\\+");
		ret = ret.replace("$", "\\$");
		ret = ret.replace("?", "\\?");
		ret = ret.replace("^", "\\^");
		return ret;
	}//end
	
}///end
