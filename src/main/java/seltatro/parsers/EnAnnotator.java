/*
 * English annotator that builds the base Annotator from an English TreeTagger wrapper and the
 * default generation strategy, and supplies the tag-similarity scores, a fixed case answer and a
 * pronoun subject for verbs that lack one. The element comparison cuts both tags to two characters
 * before the 0 to 100 string score. The chunker-aware score requires the two tags to agree on
 * chunker.isHead.
 */
package seltatro.parsers;

import iai.anno.AnnotationException;
import iai.anno.wrapper.Annotator;
import iai.anno.wrapper.TreeTaggerWrapper;
import iai.generationstrat.DefaultGenerationStrategy;
import iai.globals.Language;

import ilsp.chunker.Chunker;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Word;

import java.io.File;
import java.io.IOException;

public class EnAnnotator extends Annotator {

	public static void main(String args[]) throws IOException, AnnotationException {
		if (args.length != 3) {
			System.err.println("Usage: java EnAnnotator <input_file> <output_file> (true|false)");
			System.exit(-1);
		}
		EnAnnotator anno = new EnAnnotator();
		anno.toXML(new File(args[0]), new File(args[1]));
	}
	
	public EnAnnotator() {
		super(new TreeTaggerWrapper(Language.ENGLISH), new DefaultGenerationStrategy());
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
		// Equal three-letter tags are judged on their first two letters alone, so 'vbd' against
		// 'vbz' becomes 'vb' against 'vb' and scores 100. Unequal tags sharing a first letter
		// score their matching positions against the longer length.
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
				// The head status of tag2 is looked up once and then compared against each
				// hyphen-separated part of tag1.
				int ittH = chunker.isHead(ptype, tag2, "TL");
				for (String element : stag) {
					int tmp = 0;
					istH = chunker.isHead(ptype, element, "TL");
					// An empty ptype skips the head check. Any passing part yields
					// comparePoS(part, tag2); otherwise the result is 0.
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
		
		// A pair with mixed head status scores 0.
		if((istH > 0 && ittH > 0) || (istH == 0 && ittH == 0) )
			tag = comparePoS(tag1,tag2);
		return tag;
	}

	@Override
	public String getCase(String tag) {
		// English tags give no case here, so every tag maps to 'xx'.
		return "xx";
	}

	@Override
	public Phrase getSubjectForProDrop(String verbTag) {
		// The person is found by the first of '01', '02' or '03' present in the raw tag, and the
		// number by 'pl' or 'sg' in the lowercased tag, so 'Pl' also counts. 'I' is the default,
		// which covers a tag with no person digits and a third-person tag with neither number. The
		// pronoun is returned as a one-word phrase whose head is that word.
		String token = "I";
		if (verbTag.contains("01")) {
			if (verbTag.toLowerCase().contains("pl"))
				token = "we";
			else if (verbTag.toLowerCase().contains("sg"))
				token = "I";
		}
		else if (verbTag.contains("02")) {
			if (verbTag.toLowerCase().contains("pl"))
				token = "you";
			else if (verbTag.toLowerCase().contains("sg"))
				token = "you";
		}
		else if (verbTag.contains("03")) {
			if (verbTag.toLowerCase().contains("pl"))
				token = "they";
			else if (verbTag.toLowerCase().contains("sg"))
				token = "it";
		}
		Word subject = new Word(-1, token ,token ,"PP");
		Phrase p = new Phrase(1, 1, 0, "PC");
		p.addToVector(subject);
		p.setHead(subject);
		return p;
	}

}
