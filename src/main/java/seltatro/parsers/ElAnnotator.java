/*
 * Greek annotator that builds the base Annotator from a Greek TreeTagger wrapper and the default
 * generation strategy, and supplies the tag-similarity scores and case lookup that Annotator
 * calls. The element comparison cuts both tag strings to two characters and passes them to the
 * string comparison, which scores from 0 to 100. The chunker-aware variant scores only tags whose
 * chunker.isHead results agree, and keeps the best score over hyphen-joined alternatives.
 */
package seltatro.parsers;

import iai.anno.AnnotationException;
import iai.anno.wrapper.Annotator;
import iai.anno.wrapper.TreeTaggerWrapper;
import iai.generationstrat.DefaultGenerationStrategy;
import iai.globals.Language;

import ilsp.chunker.Chunker;
import ilsp.core.Element;

import java.io.File;
import java.io.IOException;

public class ElAnnotator extends Annotator {

	public static void main(String args[]) throws IOException, AnnotationException {
		if (args.length != 3) {
			System.err.println("Usage: java ElAnnotator <input_file> <output_file> (true|false)");
			System.exit(-1);
		}
		ElAnnotator anno = new ElAnnotator("true".equals(args[2]));
		anno.toXML(new File(args[0]), new File(args[1]));
	}
	
	public ElAnnotator(boolean reduceTags) {
		super(new TreeTaggerWrapper(Language.GREEK), new DefaultGenerationStrategy());
	}
	
	@Override
	public int comparePoS(Element el1, Element el2) {
		if (el1 == null && el2 == null) 
			return 100;
		else if (el1 == null || el2 == null )
                	return 0;
                else {
                	String tag1 = el1.toTagString();
                	String tag2 = el2.toTagString();
			if (tag1.length() > 2)
				tag1 = tag1.substring(0,2);
			if (tag2.length() > 2)
				tag2 = tag2.substring(0,2);
			return comparePoS(tag1, tag2);
		}
	}
	@Override
	public int comparePoS(String tag1, String tag2) {
		int iRet = 0;
		tag1 = tag1.toLowerCase();
		tag2 = tag2.toLowerCase();
		// Tags that differ in their first letter score 0. Otherwise the shorter tag goes first, a
		// prefix of the longer one scores 100, and equal three-letter tags are rescored on their
		// first two letters. In all other cases the score is the count of matching positions times
		// 100, divided by the longer length: 'nns' against 'np' swaps to ('np','nns'), matches one
		// position, and gives 100*1/3 = 33.
		if (tag1.charAt(0) != tag2.charAt(0))
			return 0;
		else if (tag1.length() > tag2.length())
			return comparePoS(tag2, tag1);
		else if (tag1.length() < tag2.length()) {
			if (tag2.startsWith(tag1)) return 100;
		}
		else if (tag1.length() == tag2.length()){
			if (tag1.length() == 3)
				return comparePoS(tag1.substring(0,2), tag2.substring(0,2));	
		}
		for (int i = 0; i < tag1.length(); i++)
			if (tag1.charAt(i) == tag2.charAt(i))
				iRet++;
		return 100 * iRet / tag2.length();
	}
	@Override
	public int comparePoS(String tag1, String tag2, String ptype, Chunker chunker) {
		int tag = 0;
		int istH;
		if (tag1.contains("-")) {
			if (tag1.length() > 1) {
				String []stag = tag1.split("-");
				int ittH = chunker.isHead(ptype, tag2, "TL");
				for (String element : stag) {
					int tmp = 0;
					istH = chunker.isHead(ptype, element, "TL");
					// An empty ptype skips the head check. Each passing part is scored with
					// comparePoS(element, tag2) and the best score is kept; otherwise the result is 0.
					if( (istH > 0 && ittH > 0) || (istH == 0 && ittH == 0) || (ptype.compareTo("")==0) )
						tmp = comparePoS(element, tag2);
					else
						tmp = 0;

					if (tmp > tag)
						tag = tmp;
				}
				return tag;
			}
		}
		istH = chunker.isHead(ptype, tag1, "TL");
		int ittH = chunker.isHead(ptype, tag2, "TL");
		
		// Without a hyphen, a score is computed only when isHead is positive for both tags or zero
		// for both; any other pair returns 0, even when ptype is empty.
		if((istH > 0 && ittH > 0) || (istH == 0 && ittH == 0) )
			tag = comparePoS(tag1,tag2);
		return tag;
	}

	@Override
	public String getCase(String tag) {
		// The tests run in this order and the first hit wins, so a tag containing both 'Ac' and
		// 'Ge' yields 'ac'. 'Nm' counts only after the first position, and a tag with no hit
		// yields 'xx'.
		if (tag.contains("Ac"))
			return "ac";
		else if (tag.contains("Nm") && !tag.startsWith("Nm"))
			return "nm";
		else if (tag.contains("Ge"))
			return "ge";
		else if (tag.contains("Da"))
			return "da";
		else
			return "xx";
	}
}
