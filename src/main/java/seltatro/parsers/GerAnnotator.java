/*
 * German annotator that builds the base Annotator from a TreeRF tagger wrapper and a German
 * generation strategy. It supplies tag-similarity scores, case detection from dot-separated tag
 * fields, and a pronoun subject for verbs that lack one. The element comparison keeps each tag up
 * to its first dot before the 0 to 100 string score. The chunker-aware score requires the two tags
 * to agree on chunker.isHead.
 */
package seltatro.parsers;

import iai.anno.AnnotationException;
import iai.anno.wrapper.Annotator;
import iai.anno.wrapper.TreeRFTaggerWrapper;
import iai.generationstrat.GermanGenerationStrategy;
import iai.globals.Language;

import ilsp.chunker.Chunker;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Word;

import java.io.File;
import java.io.IOException;

public class GerAnnotator extends Annotator {

	public static void main(String args[]) throws IOException, AnnotationException {
		if (args.length != 2) {
			System.err.println("Usage: java GerAnnotator <input_file> <output_file>");
			System.exit(-1);
		}
		GerAnnotator anno = new GerAnnotator();
		anno.toXML(new File(args[0]), new File(args[1]));
	}
	
	public GerAnnotator() {
		super(new TreeRFTaggerWrapper(Language.GERMAN), new GermanGenerationStrategy());
	}
	
	@Override
	public int comparePoS(Element el1, Element el2) {
		if (el1 == null && el2 == null) 
			return 100;
		else if (el1 == null || el2 == null )
                	return 0;
                else {
			String tag1 = "";
			String tag2 = "";
			// A tag is cut at its first dot, so 'NN.Nom.Sg' becomes 'NN'. A tag without a dot
			// gives indexOf -1, substring throws StringIndexOutOfBoundsException, and the catch
			// keeps the whole tag.
			try {
                		tag1 = el1.toTagString().substring(0,el1.toTagString().indexOf("."));
			}
			catch(java.lang.StringIndexOutOfBoundsException e) {
				tag1 = el1.toTagString();
			}
			try {
				tag2 = el2.toTagString().substring(0,el2.toTagString().indexOf("."));
			}
			catch(java.lang.StringIndexOutOfBoundsException e) {
				tag2 = el2.toTagString();
			}
			return comparePoS(tag1, tag2);
		}
	}
	@Override
	public int comparePoS(String tag1, String tag2) {
		int iRet = 0;
		tag1 = tag1.toLowerCase();
		tag2 = tag2.toLowerCase();
		// Unlike the two-letter variants, equal-length tags get no three-letter shortcut. They go
		// straight to the position count, so 'adja' against 'adjd' matches three of four positions
		// and scores 75.
		if (tag1.charAt(0) != tag2.charAt(0))
			return 0;
		else if (tag1.length() > tag2.length())
			return comparePoS(tag2, tag1);
		else if (tag1.length() < tag2.length() && tag2.startsWith(tag1))
			return 100;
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
					// An empty ptype lets a part be scored whatever its head status. This bypass
					// exists only for hyphenated tags; the plain comparison below always requires
					// agreement.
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
		
		if((istH > 0 && ittH > 0) || (istH == 0 && ittH == 0) )
			tag = comparePoS(tag1,tag2);
		return tag;
	}

	@Override
	public String getCase(String tag) {
		// Case is read from a whole dot-delimited field such as '.Acc.', so a case name at the
		// very start or end of the tag is not matched.
		if (tag.contains(".Acc."))
			return "ac";
		else if (tag.contains(".Nom."))
			return "nm";
		else if (tag.contains(".Gen."))
			return "ge";
		else if (tag.contains(".Dat."))
			return "da";
		else
			return "xx";
	}
	
	@Override
	public Phrase getSubjectForProDrop(String verbTag) {
		String token = "";
		if (verbTag.contains("01")) {
			if (verbTag.toLowerCase().contains("pl"))
				token = "wir";
			else if (verbTag.toLowerCase().contains("sg"))
				token = "ich";
		}
		else if (verbTag.contains("02")) {
			if (verbTag.toLowerCase().contains("pl"))
				token = "ihr";
			else if (verbTag.toLowerCase().contains("sg"))
				token = "du";
		}
		else if (verbTag.contains("03")) {
			if (verbTag.toLowerCase().contains("pl"))
				token = "sie";
			else if (verbTag.toLowerCase().contains("sg"))
				token = "es";
		}
		// A tag with no person digits, or with a person but neither 'pl' nor 'sg', leaves the
		// token empty and falls back to 'es'.
		if (token.compareTo("") == 0)
			token = "es";
		Word subject = new Word(-1, token ,token ,"PPER");
		Phrase p = new Phrase(1, 1, 0, "PC");
		p.addToVector(subject);
		p.setHead(subject);
		return p;
	}

}
