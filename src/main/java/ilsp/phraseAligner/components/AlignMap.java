package ilsp.phraseAligner.components;

import ilsp.core.AlignmentMap;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Word;
import ilsp.phraseAligner.core.Alignment;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.logger.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * 
 * This class implements the internal representation of an alignment map.
 * Every map has a key and a value array representing the source and target Element of the aligment
 * repspectively. The source and target values are given the Element object. The Element class represents anything
 * that can be alignes; this could be a word, a phrase, an Element or POsition.
 * 
 * 
 */

public class AlignMap extends AlignmentMap {

	/**
	 * Phase log kept alongside the inherited map, with one entry per (source, single target) pair.
	 * It is updated only through insertAlignment and removeSourceAlignments, so both stay in step.
	 */
	private LinkedList<Alignment> alignmentLog;

	/**
	 * Creates a new empty instance of Map class
	 */
	public AlignMap() {
		alignmentLog = new LinkedList<Alignment>();
	}

	/**
	 * Returns a String that describes the phase that a specific alignment was
	 * made
	 * 
	 * @param slElem
	 *            the source Element of the alignment
	 * @param tlElem
	 *            the target Element of the alignment
	 * @return a String that describes the phase that a specific alignment was
	 *         made
	 */
	public String getLogInfo(Element slElem, Element tlElem) {
		for (Alignment a : alignmentLog) {
			for (Element tgElement : a.getTarget()) {
				// Matches by reference identity, not equals. The first matching log entry wins.
				if ((a.getSource() == slElem) && (tgElement == tlElem)) {
					return a.getKey();
				}
			}
		}
		return Logger.Phase.PHASE_NO_LOG_INFO.getName();
	}

	/**
	 * Returns the key of the first log entry whose source is slElem and whose target is any of
	 * tlElems. If those targets were logged under different phases, the log order decides which
	 * one is reported.
	 */
	public String getLogInfo(Element slElem, Vector<Element> tlElems) {
		for (Alignment a : alignmentLog) {
			for (Element tgElement : a.getTarget()) {
				for (Element tl : tlElems) {
					if ((a.getSource() == slElem) && (tgElement == tl)) {
						return a.getKey();
					}
				}

			}
		}
		return Logger.Phase.PHASE_NO_LOG_INFO.getName();
	}

	/**
	 * Adds an AlignMap in the current map
	 * 
	 * @param alignmentMap
	 *            the AliginMap to be added
	 */
	public void addAll(AlignMap alignmentMap) {
		addAll(alignmentMap.toAlignments());
	}

	/**
	 * Adds a list of Alignments to the current Map
	 * 
	 * @param alignments
	 *            the alignment list to be added
	 */
	public void addAll(LinkedList<Alignment> alignments) {
		for (Alignment a : alignments) {
			this.add(a);
		}
	}

	/**
	 * Adds an Alignment to the current Map
	 * 
	 * @param alignment
	 *            the Alignment to be added
	 */
	public void add(Alignment alignment) {
		// An alignment with several targets becomes one map pair and one log entry per target, all
		// sharing the same key. An alignment with no targets adds nothing.
		for (Element tg : alignment.getTarget()) {
			this.insertAlignment(alignment.getSource(), tg, alignment.getKey());
		}

	}

	/**
	 * Inserts a single alignment in current map
	 * 
	 * @param sc
	 *            the source Element of the alignment
	 * @param tg
	 *            the target Element of the alignment
	 */
	public void insertAlignment(Element sc, Element tg, String log) {
		super.insertAlignment(sc, tg);
		alignmentLog.add(new Alignment(sc, tg, log));
	}

	public void removeAlignments(Vector<Alignment> alignments) {
		for (Alignment a : alignments) {
			removeAlignment(a);
		}
	}

	/**
	 * Returns true if an Element does not have any alignments in the
	 * current Map
	 * 
	 * @param e
	 *            the Element to be checked
	 * @return true if the Element is unaligned
	 */
	public boolean isUnaligned(Element e) {

		// Membership is checked by identity against the current sentence pair's word lists. An
		// element in neither list is reported as aligned (false).
		for (Element slElem : Pair.getInstance().getSlSentWM().getWords()) {
			if (slElem == e) {
				if (super.getTargetElements(e).size() == 0) {
					return true;
				}
			}
		}

		for (Element tlElem : Pair.getInstance().getTlSentWM().getWords()) {
			if (tlElem == e) {
				if (this.getSourceElements(e).size() == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true if the a source Element is single aligned with another
	 * target Element. In other words returns true if the Element <i>ei</i>
	 * aligned with the Element <i>ty</i> and the Element <i> ty <i> does not
	 * have any other alignment.
	 * 
	 * @param e
	 *            the Element to be checked
	 * @return true if the Element is single aligned.
	 */
	public boolean isSingleAligned(Element e) {
		if ((isSingleAlignedWithWord(e)) || (isSingleAlignedWithPhrase(e))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the a source Element is single aligned with another
	 * target word. In other words returns true if the Element <i>ei</i> aligned
	 * with the word <i>tj</i> and the word <i> tj <i> does not have any other
	 * alignment.
	 * 
	 * @param e
	 *            the Element to be checked
	 * @return true if the Element is single aligned.
	 */
	public boolean isSingleAlignedWithWord(Element e) {

		Vector<Element> tlWords;
		Vector<Element> slWords;
		// the element is a source word
		for (Element slElem : Pair.getInstance().getSlSentWM().getWords()) {
			// Only word and MultiWord targets count here, so a source aligned to one word plus a
			// phrase can still be single aligned.
			if (slElem == e) {
				tlWords = this.getTargetWords(e);
				if (tlWords.size() == 1) {
					slWords = this.getSourceElements(tlWords.firstElement());
					if ((slWords.size() == 1)
							&& (slWords.firstElement() == e)) {
						return true;
					}
				}
			}
		}

		// the element is a target word
		for (Element tlElem : Pair.getInstance().getTlSentWM().getWords()) {
			if (tlElem == e) {
				slWords = this.getSourceElements(e);
				if (slWords.size() == 1) {
					tlWords = this.getTargetWords(slWords.firstElement());
					if ((tlWords.size() == 1)
							&& (tlWords.firstElement() == e)) {
						return true;
					}
				}
			}
		}

		return false;

	}

	/**
	 * Returns true if a source Element participates in a multiple
	 * aligment
	 * 
	 * @param e
	 *            the Element to be checked
	 * @return true if the Element is multi aligned
	 */
	public boolean isMultiAligned(Element e) {
		for (Element sl : Pair.getInstance().getSlSentWM().getWords()) {
			if (e == sl) {
				return isSlMultiAligned(e);
			}

		}
		for (Element tl : Pair.getInstance().getTlSentWM().getWords()) {
			if (e == tl) {
				return isTlMultiAligned(e);
			}
		}

		// An element outside both word lists stops the whole program with exit status 0. The
		// return after it only satisfies the compiler.
		System.err.print("\nERROR@AlignMap@isMultiAligned");
		System.err.print("\nThe element: " + e.toString()
				+ " is not a Word or MultiWord");

		System.exit(0);
		return false;
	}

	@Override
	public void removeSourceAlignments(Element sc) {
		// Log entries for the source are dropped too, so getLogInfo cannot report a phase for a
		// pair that no longer exists.
		super.removeSourceAlignments(sc);
		removeLog(sc);
	}

	/**
	 * Returns a list of source Elements aligned with a given target Element
	 * 
	 * @param tg
	 *            the given Element
	 * @return a list of source Elements aligned with a given target Element
	 */
	@Override
	public Vector<Element> getSourceElements(Element tg) {
		// Returns a fresh Vector, so callers may change the result without touching the map.
		Vector<Element> retElements = new Vector<Element>();
		retElements.addAll(super.getSourceElements(tg));
		return retElements;
	}

	/**
	 * Returns a list of target Element(s) aligned with a given source Element
	 * 
	 * @param sc
	 *            the given Element
	 * @return a list of target Element(s) aligned with a given source Element
	 */
	@Override
	public Vector<Element> getTargetElements(Element sc) {
		Vector<Element> retElements = new Vector<Element>();
		retElements.addAll(super.getTargetElements(sc));
		return retElements;
	}

	/**
	 * Returns a list of target phrases aligned with a given source Element
	 * 
	 * @param sc
	 *            the given Element
	 * @return a list of target phrases aligned with a given source Element
	 */
	public Vector<Element> getTargetPhrases(Element sc) {
		Vector<Element> retElements = new Vector<Element>();
		for (Element e : super.getTargetElements(sc)) {
			if (e instanceof Phrase) {
				retElements.add(e);
			}

		}
		return retElements;
	}

	/**
	 * Returns a list of target Words (inc. MultiWords) aligned with a given
	 * source Element
	 * 
	 * @param sc
	 *            the given Element
	 * @return a list of target Words aligned with a given source Element
	 */
	public Vector<Element> getTargetWords(Element sc) {
		Vector<Element> retElements = new Vector<Element>();
		for (Element e : super.getTargetElements(sc)) {
			if (e instanceof Word || e instanceof MultiWord) {
				retElements.add(e);
			}
		}
		return retElements;

	}

	/**
	 * Checks if an Alignment Map object is validly initialized. Every source
	 * Elements has only forward alignments or only one backward alignment
	 */
	public void checkValidAlignments() {
		// Each TL word may have at most one source element. Otherwise the program exits.
		for (Element e : Pair.getInstance().getTlSentWM().getWords()) {
			if ((this.getSourceElements(e).size() != 0)
					&& (this.getSourceElements(e).size() != 1)) {
				System.err.print("\nERROR@Validation Of Alignments");
				System.err
						.print("\nThe TL element is assinged with more than one elements");
				System.err.print("\n(" + e.getId() + ")" + e.toTokenString());

				System.exit(0);
			}
		}
		for (Element e : Pair.getInstance().getSlSentWM().getWords()) {
			if (Pair.getInstance().getSlLangAttributes()
					.isSkippedAssignment(e)) {
				/* This Element is skipped assignment; can not be aligned */
				continue;
			}
			// Fails if any target is neither a Word, a MultiWord nor a Phrase.
			if (getTargetElements(e).size() != (getTargetWords(e).size() + getTargetPhrases(
					e).size())) {
				System.err.print("\nERROR@Validation Of Alignments");
				System.err
						.print("\nValidation of target Elements");
				System.err.print("\n(" + e.getId() + ")" + e.toTokenString());

				System.exit(0);
			}
			if ((getTargetWords(e).size() == 0) && (getTargetPhrases(e).size() == 0)
					&& (Pair.getInstance().getSlLangAttributes()
							.isSkippedAssignment(e))){ /* in case that SL was skipped assignment and the target was skipped assignment, too */
				continue;
			}
			// The accepted shapes for a non-skipped source are: one phrase and no word; one word
			// that belongs to no TL phrase; or one word plus the single phrase containing that
			// word. Any other shape, including no target at all, falls through to the exit below.
			if ((getTargetWords(e).size() == 0) && (getTargetPhrases(e).size() == 1)){
				/* The source element is certainly a phrase*/
				continue;
			}
			if ((getTargetWords(e).size() == 1) && (getTargetPhrases(e).size() == 0)){
				Element tlWord= getTargetWords(e).firstElement();
				Vector<Phrase> tlAlignedPhrases = Pair.getInstance().getTlSentWM(). getPhrasesOf(tlWord);
				if (tlAlignedPhrases.size() == 0){
					/* The source element is certainly a word and aligned to a word*/
					continue;
				}
				
				
			}
			if ((getTargetWords(e).size()  == 1) && (getTargetPhrases(e).size() == 1)){
				Element tlWord= getTargetWords(e).firstElement();
				Vector<Phrase> tlAlignedPhrases = Pair.getInstance().getTlSentWM().getPhrasesOf(tlWord);
				Element tlPhrase= getTargetPhrases(e).firstElement();
				if ((tlAlignedPhrases.size() == 1) && ( tlAlignedPhrases.firstElement() == tlPhrase)){
					/* The source element is possible to be a word and aligned to a phrase*/
					continue;
				}
				
			}
			// Dumps all alignments before exiting, so the failing sentence can be inspected.
			System.out.print("\n\n" + this.toAlignments().toString());
			System.err.print("\nERROR@Validation Of Alignments");
			System.err.print("\n(" + e.getId() + ")" + e.toTokenString());

			System.exit(0);
		}

	}

	/**
	 * Wraps all the alignments generated in an XML format file
	 * 
	 * @param sentenceID
	 *            the sentence ID
	 * @return the XML format String
	 */
	public String toXML(int sentenceID, boolean extended) {
		StringBuffer buffer = new StringBuffer();
		LinkedList<Alignment> alignments = this.toAlignments();
		Collections.sort(alignments);
		buffer.append("\n<sent ID=\"" + sentenceID + "\">");

		for (Alignment a : alignments) {

			buffer.append(a.toXML(extended));
		}
		buffer.append("\n</sent>");
		return buffer.toString();

	}

	/**
	 * Returns a list of alignments merged with the log information
	 * 
	 * @return a list of alignments merged with the log information
	 */
	public LinkedList<Alignment> toAlignments() {
		LinkedList<Alignment> retList = new LinkedList<Alignment>();
		// Produces one Alignment per source, holding all its targets. Its key is the phase of
		// whichever target is found first in the log.
		for (Element sc : this.getMap().keySet()) {
			String log=getLogInfo(sc,getTargetElements(sc));
			Alignment newAlignment = new Alignment(sc,
					getTargetElements(sc), log);
			retList.add(newAlignment);
		}
		Collections.sort(retList);
		return retList;
	}

	/**
	 * Opens the document root. Per-sentence output from toXML goes between this and finilizeXML.
	 */
	public static String initXML() {
		String retString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		retString += "\n\n<Alignments>";
		return retString;
	}

	public static String finilizeXML() {
		return "\n</Alignments>";
	}

	/**
	 * Returns a String representation of the alignment map of current sentence
	 * and the list of unaligned TL words
	 * 
	 * @return a String representation of the alignment map of current sentence
	 *         and the list of unaligned TL words
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n\n<INFO_ALIGNMENTS>");
		String tempString;
		for (Element slElement : Pair.getInstance().getSlSentWM().getWords()) {
			if (slElement instanceof MultiWord) {
				tempString = "\n" + slElement.getId() + "){";
				for (Element e : ((MultiWord) slElement).getElements()) {

					tempString += " (" + e.getId() + ")" + e.toTokenString();
				}
				tempString += " }";

				// Pads to 42 characters so the arrows line up. The leading newline counts toward
				// that width.
				buffer.append(String.format("%-42s ->  ", tempString));

			} else {
				// Any source that is not a MultiWord is cast to Word. Another Element type would
				// throw ClassCastException here.
				String detailedSL = slElement.getId() + ")"
						+ slElement.toTokenString() + " [" + ((Word) slElement).getTag()
						+ "]";

				buffer.append(String.format("%-42s ->  ", "\n" + detailedSL));

			}

			for (Element tlElement : this.getTargetElements(slElement)) {
				if (tlElement instanceof Phrase) {

					buffer.append(tlElement.toString() + ", ");

				} else if (tlElement instanceof MultiWord) {

					buffer.append("{ ");
					for (Element tlEl : ((MultiWord) tlElement).getElements()) {
						buffer.append(tlEl.toTokenString() + "("
								+ tlEl.getId() + ") ");

					}
					buffer.append("}(" + tlElement.getId() + "), ");

				} else {
					buffer.append(tlElement.toTokenString() + "("
							+ tlElement.getId() + ") [" + ((Word) tlElement).getTag()
							+ "], ");
				}
			}
		}
		buffer.append("\n\nUnaligned TL Words:");
		for (Element tl : Pair.getInstance().getUnalignedTlWords()) {

			if (tl instanceof MultiWord) {

				buffer.append("{ ");
				for (Element tlEl : ((MultiWord) tl).getElements()) {

					buffer.append(tlEl.toTokenString() + "(" + tlEl.getId()
							+ ") ");

				}
				buffer.append("}(" + tl.getId() + "), ");

			} else {
				buffer.append(tl.toTokenString() + "(" + tl.getId() + ")"
						+ "[" + ((Word) tl).getTag() + "], ");

			}

		}
		buffer.append("\n</INFO_ALIGNMENTS>");
		return buffer.toString();
	}

	private void removeLog(Element scElem) {
		Vector<Alignment> toRemove = new Vector<Alignment>();
		Iterator<Alignment> iter = alignmentLog.iterator();
		// Matches are collected first and removed after the scan, so the list is not changed while
		// it is being iterated.
		while (iter.hasNext()) {
			Alignment a = iter.next();
			if (a.getSource() == scElem) {
				toRemove.add(a);
			}
		}
		alignmentLog.removeAll(toRemove);
	}

	private boolean isSlMultiAligned(Element sl) {
		// A source is multi aligned if it has more than one target word or more than one target
		// phrase, or if its single target word is shared with another source.
		if ((this.getTargetWords(sl).size() > 1)
				|| (this.getTargetPhrases(sl).size() > 1)) {
			return true;
		} else if (this.getTargetWords(sl).size() == 1) {
			// (here we have only one tWord)
			Element tl = this.getTargetWords(sl).firstElement();
			if (this.getSourceElements(tl).size() > 1) {
				return true;
			}
		}
		return false;

	}

	private boolean isTlMultiAligned(Element tl) {
		// A TL element with exactly one source inherits that source's multi-alignment status.
		if (getSourceElements(tl).size() > 1) {
			return true;
		} else if (getSourceElements(tl).size() == 1) {
			Element sl = getSourceElements(tl).firstElement();
			return isSlMultiAligned(sl);
		}
		return false;
	}

	/**
	 * True only for source words whose single target is a phrase that no other source is aligned
	 * to.
	 */
	private boolean isSingleAlignedWithPhrase(Element sl) {
		for (Element slElem : Pair.getInstance().getSlSentWM().getWords()) {
			if (slElem == sl) {
				Vector<Element> tlElements=getTargetElements(slElem);
				if ((tlElements.size() == 1) && (tlElements.firstElement() instanceof Phrase)){
					Vector<Element> slElements = getSourceElements(tlElements.firstElement());
					if(slElements.size() == 1){
						return true;
					}
				}
				
			}
		}
		return false;
	}
	
	/**
	 * Removing one alignment clears every alignment of its source, then re-adds each target not
	 * listed in the removed alignment. The re-added pairs take the removed alignment's key as
	 * their log. For example, with source s aligned to t1, t2 and t3, removing (s, [t2]) leaves
	 * (s, t1) and (s, t3), both logged under that key.
	 */
	private void removeAlignment(Alignment alignment){
		
		// The targets are read before the source is cleared so the surviving ones can be re-added
		// afterwards.
		Collection<Element> tlElems = super.getTargetElements(alignment.getSource());
		removeSourceAlignments(alignment.getSource());
		for(Element tlElem:tlElems){
			if(alignment.getTarget().contains(tlElem)){
				Printer.print("\nRemoved: SL:"+alignment.getSource()+"["+alignment.getSource().toTagString()+"]");				
				Printer.print(" TL:"+tlElem+" ["+tlElem.toTagString()+"]");										
			}else{
				Alignment newAlignment= new Alignment(alignment.getSource(), tlElem, alignment.getKey());
				add(newAlignment);
			}
		}

	}

}
