/*
 * Models a phrase as a tree node whose inherited children vector holds words, multi-words,
 * disjunctive words, nested phrases and clauses, along with a head, an fhead and a clause id that
 * is pushed down to word-level children. Readers flatten the tree into word lists and render it as
 * token, lemma, tag, head or XML strings. expand, expandHeads and translateDisj turn disjunctive
 * choices into every combination of alternative phrases, cloning partial results so alternatives
 * do not share mutated state, and addWord and addMultiWord decide head and fhead as elements are
 * appended. replaceWord rebuilds the phrase once a disjunction is resolved, translate maps it
 * through a lexicon, and compareTo gives a weighted similarity score.
 */
package ilsp.core;

import iai.anno.ITagger;
import iai.globals.Language;
import iai.resources.Resources;
import iai.utils.XMLUtils;

import ilsp.components.Lexicon;
import ilsp.components.TagMapping;
import ilsp.pmg.PMG;
import ilsp.tagger.FbtTagger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Phrase, every word belongs to phrase, some (function words, spaces, symbols)
 * belong as well to clauses
 */

public class Phrase extends VectorElement {

	private static final long serialVersionUID = 1647516624188220382L;
	private String type;
	/**
	 * Left null until set; getHead then falls back to the last child, so callers rarely see null
	 * while the phrase has children.
	 */
	private Element head;
	/**
	 * Second head-like element used next to head in head strings, similarity and translation;
	 * unlike head it has no fallback and may stay null.
	 */
	private Element fhead;
	/**
	 * Clause this phrase belongs to; setClauseID also writes it into the word-level children.
	 */
	private int clauseID;

	/**
	 * Head is stored as given, even null, in which case getHead later defaults to the last child.
	 */
	public Phrase(int id, int index, int cid, String type, Element head) {
		super(id, index);
		setClauseID(cid);
		setType(type);
		setHead(head);
	}

	public Phrase(int id, int index, int cid, String type) {
		super(id, index);
		setClauseID(cid);
		setType(type);
	}

	public Phrase(int id) {
		super(id);
	}

	public Phrase(int id, int index) {
		super(id, index);
	}

	public Phrase(int id, String type) {
		super(id);
		setType(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setHead(Element hd) {
		head = hd;
	}

	public void setfHead(Element hd) {
		fhead = hd;
	}

	/**
	 * Only direct Word, DisjunctiveWord and MultiWord children receive the id; nested phrases and
	 * clauses keep their own ids.
	 */
	public void setClauseID(int cid) {
		clauseID = cid;
		for (Element el : getElements()) {
			if (el instanceof Word) {
				((Word) el).setClauseID(cid);
			} else if (el instanceof DisjunctiveWord) {
				((DisjunctiveWord) el).setClauseID(cid);
			} else if (el instanceof MultiWord) {
				((MultiWord) el).setClauseID(cid);
			}
		}
	}

	public String getType() {
		return type;
	}

	/**
	 * Picks the last child as head when none was set and stores it, so the first call can change
	 * this phrase's state; with no children it returns null.
	 */
	public Element getHead() {
		if (head == null && children.size() > 0) {
			setHead(children.get(children.size() - 1));
		}
		return head;
	}

	public Element getfHead() {
		return fhead;
	}

	public int getClauseID() {
		return clauseID;
	}

	/*
	 * Return the word elements, descending into nested phrases and clauses
	 */
	public Vector<Element> getWords() {
		// Multi-words and disjunctive words are kept as single elements, unlike getWordList, which
		// collects only plain Word objects.
		Vector<Element> vc = new Vector<Element>();

		for (Element e : children) {
			if (e instanceof Word || e instanceof DisjunctiveWord || e instanceof MultiWord) {
				vc.add(e);
			} else if (e instanceof Phrase) {
				vc.addAll(((Phrase) e).getWords());
			} else if (e instanceof Clause) {
				vc.addAll(((Clause) e).getWords());
			}
		}
		return vc;
	}

	/*
	 * Return the word elements, descending into nested phrases and clauses
	 */
	public List<Word> getWordList() {
		// MultiWord and DisjunctiveWord children are skipped at every level, not split into parts.
		ArrayList<Word> aw = new ArrayList<Word>();

		for (Element e : children) {
			if (e instanceof Word) {
				aw.add((Word) e);
			} else if (e instanceof Phrase) {
				aw.addAll(((Phrase) e).getWordList());
			} else if (e instanceof Clause) {
				aw.addAll(((Clause) e).getWordList());
			}
		}
		return aw;
	}

	/*
	 * Return the words, descending into nested phrases and clauses, with no PUNs
	 */
	public List<Word> getWordListNoPUN() {
		ArrayList<Word> aw = new ArrayList<Word>();

		for (Element e : children) {
			if (e instanceof Word) {
				// A word is dropped only when its lemma is exactly one of seven punctuation
				// strings; other symbols, such as a period, pass through.
				if (!((Word) e).getLemma().equals("-") && !((Word) e).getLemma().equals(":")
						&& !((Word) e).getLemma().equals("(") && !((Word) e).getLemma().equals(")")
						&& !((Word) e).getLemma().equals(",") && !((Word) e).getLemma().equals("\"")
						&& !((Word) e).getLemma().equals("'")) {
					aw.add((Word) e);
				}
			} else if (e instanceof Phrase) {
				aw.addAll(((Phrase) e).getWordListNoPUN());
			} else if (e instanceof Clause) {
				aw.addAll(((Clause) e).getWordListNoPUN());
			}
		}
		return aw;
	}

	/*
	 * Return copies of the words with no PUNs, using the lemma as token, descending into nested phrases and clauses
	 */
	public List<Word> getWordListForLexicon() {
		ArrayList<Word> aw = new ArrayList<Word>();

		for (Element e : children) {
			if (e instanceof Word) {
				if (!((Word) e).getLemma().equals("-") && !((Word) e).getLemma().equals(":")
						&& !((Word) e).getLemma().equals("(") && !((Word) e).getLemma().equals(")")
						&& !((Word) e).getLemma().equals(",") && !((Word) e).getLemma().equals("\"")
						&& !((Word) e).getLemma().equals("'")) {
					// Builds a new Word from id, lemma (passed twice) and tag, so the phrase's own
					// words are left untouched.
					aw.add(new Word(((Word) e).getId(), ((Word) e).getLemma(), ((Word) e).getLemma(),
							((Word) e).getTag()));
				}
			} else if (e instanceof Phrase) {
				aw.addAll(((Phrase) e).getWordListForLexicon());
			} else if (e instanceof Clause) {
				aw.addAll(((Clause) e).getWordListForLexicon());
			}
		}
		return aw;
	}

	/**
	 * Returns the element itself for Word or DisjunctiveWord and throws for any other type, so
	 * callers must filter out MultiWord first.
	 */
	private Element annotateWordOrDisjunctiveWord(Element e) {
		if (e instanceof Word) {
			Word newW = (Word) e;
			return newW;
		} else if (e instanceof DisjunctiveWord) {
			DisjunctiveWord newDW = (DisjunctiveWord) e;
			return newDW;
		} else {
			throw new RuntimeException();
		}
	}

	/*
	 * Returns the word elements of this Phrase and of its nested phrases and clauses
	 */
	public Vector<Element> getWordsFlat() {
		Vector<Element> vc = new Vector<Element>();

		for (Element e : children) {
			// Direct MultiWord children match no branch and are dropped; nested ones are filtered
			// out below before the type check could throw.
			if (e instanceof Word || e instanceof DisjunctiveWord) {
				vc.add(annotateWordOrDisjunctiveWord(e));
			} else if (e instanceof Phrase) {
				for (Element ee : ((Phrase) e).getWords()) {
					if (!(ee instanceof MultiWord)) {
						vc.add(annotateWordOrDisjunctiveWord(ee));
					}
				}
			} else if (e instanceof Clause) {
				for (Element ee : ((Clause) e).getWords()) {
					if (!(ee instanceof MultiWord)) {
						vc.add(annotateWordOrDisjunctiveWord(ee));
					}
				}
			}
		}
		return vc;
	}

	public String toXML() {
		// Type is escaped with maskXML while the numeric id is written as is; each child goes on
		// its own tab-indented line.
		String xml = "<phrase id=\"" + getId() + "\" type=\"" + XMLUtils.maskXML(type) + "\">\n";
		for (Element e : children) {
			xml += "\t" + e.toXML() + "\n";
		}
		xml += "</phrase>";
		return xml;
	}

	public String toXML(String tabs) {
		String xml = tabs + "<phrase id=\"" + getId() + "\" type=\"" + XMLUtils.maskXML(type) + "\">\n";
		for (Element e : children) {
			// Child output is appended with no added line break, so each child's own toXML(String)
			// decides where lines end.
			xml += e.toXML(tabs + "\t");
		}
		xml += tabs + "</phrase>\n";
		return xml;
	}

	@Override
	public Phrase clone() {
		// Calling getHead() here may set this phrase's head to its last child, so the identity
		// checks below then point the clone's head at that child's copy.
		Phrase newPhrase = new Phrase(getId(), getIndex(), getClauseID(), getType(), getHead());
		newPhrase.setfHead(fhead);
		newPhrase.children = new Vector<Element>();
		for (Element el : getElements()) {
			// Head and fhead move onto the copies only when they are one of the children by
			// identity; otherwise the clone keeps the original references.
			Element copy = el.clone();
			if (el == head) {
				newPhrase.setHead(copy);
			}
			if (el == fhead) {
				newPhrase.setfHead(copy);
			}
			newPhrase.children.add(copy);
		}
		return newPhrase;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		Iterator<Element> it = children.iterator();
		while (it.hasNext()) {
			Element wrd = it.next();
			sb.append(wrd.toString() + " ");
		}

		String tmp = "";
		try {
			// Drops the trailing space; with no children length-1 is -1, substring throws, and the
			// empty buffer is returned without the type prefix. Example: type NP, id 3, children
			// rendering as a and b gives NP3(a b).
			tmp = sb.substring(0, sb.length() - 1);
		} catch (Exception e) {
			return sb.toString();
		}
		return type + getId() + "(" + tmp + ")";
	}

	public String toLemmaString() {
		StringBuffer sb = new StringBuffer();
		Iterator<Element> it = children.iterator();
		while (it.hasNext()) {
			Element wrd = it.next();
			sb.append(wrd.toLemmaString() + " ");
		}

		String tmp = "";
		try {
			tmp = sb.substring(0, sb.length() - 1);
		} catch (Exception e) {
			return sb.toString();
		}
		return tmp;
	}

	public String toHeadString() {
		if (children.size() < 0) {
			return "";
		}

		String shead = "";
		String sfhead = "";
		// A missing head, which given getHead's fallback happens only with no children, yields
		// type(); a missing fhead yields type(head); otherwise fhead comes first, as
		// type(fhead,head).
		try {
			shead = getHead().toHeadString();
		} catch (java.lang.NullPointerException e) {
			return type + "()";
		}
		try {
			sfhead = getfHead().toHeadString();
		} catch (java.lang.NullPointerException e) {
			return type + "(" + shead + ")";
		}
		return type + "(" + sfhead + "," + shead + ")";
	}

	public String[] toHeadExpandedString() {
		if (children.size() < 0) {
			return null;
		}

		String[] shead = null;
		String[] sfhead = null;

		int sfheadL = 1;
		int sheadL = 1;
		int iHead;
		int ifHead;

		// Absent head and fhead get different sentinel ids, -1 and -2, so they never compare
		// equal; below, only ids above zero count as present.
		try {
			iHead = getHead().getId();
		} catch (java.lang.NullPointerException e) {
			iHead = -1;
		}
		try {
			ifHead = getfHead().getId();
		} catch (java.lang.NullPointerException e) {
			ifHead = -2;
		}
		if (iHead > 0) {
			// A lemma string with '/'-separated alternatives gives one entry per alternative.
			shead = getHead().toLemmaString().split("/");
			sheadL = shead.length;
		} else {
			shead = new String[1];
			shead[0] = "";
		}
		if (ifHead > 0) {
			// When fhead and head have the same id, the fhead part is blanked so the head's lemma
			// is not paired with itself.
			if (ifHead == iHead) {
				sfhead = new String[1];
				sfhead[0] = "";
			} else {
				sfhead = getfHead().toLemmaString().split("/");
				sfheadL = sfhead.length;
			}
		} else {
			sfhead = new String[1];
			sfhead[0] = "";
		}

		String[] A = sfhead;
		String[] B = shead;

		// Pairs are ordered by id, smaller first. Example: fhead id 4 lemma the and head id 5
		// lemma bank/shore give [the bank, the shore]; with no fhead the blank entry leads, giving
		// [ bank, shore].
		if (ifHead > iHead) {
			A = shead;
			B = sfhead;
		}

		// Sized as the product of both alternative counts, which the nested loops fill exactly.
		String[] ret = new String[sheadL * sfheadL];
		int count = 0;
		for (String strA : A) {
			for (String strB : B) {
				ret[count] = strA + " " + strB;
				count++;
			}
		}
		return ret;
	}

	public String toHeadTagString() {
		if (children.size() < 0) {
			return "";
		}

		String shead = "";
		String sfhead = "";
		try {
			// Same fallbacks and fhead-first order as toHeadString, but built from tag strings.
			shead = getHead().toHeadTagString();
		} catch (java.lang.NullPointerException e) {
			return type + "()";
		}
		try {
			sfhead = getfHead().toHeadTagString();
		} catch (java.lang.NullPointerException e) {
			return type + "(" + shead + ")";
		}
		return type + "(" + sfhead + "," + shead + ")";
	}

	public String toPhraseTypeString() {
		return type;
	}

	public String toTokenString() {
		StringBuffer sb = new StringBuffer();
		Iterator<Element> it = children.iterator();
		while (it.hasNext()) {
			Element wrd = it.next();
			sb.append(wrd.toTokenString() + " ");
		}

		String tmp = "";
		try {
			tmp = sb.substring(0, sb.length() - 1);
		} catch (Exception e) {
			return sb.toString();
		}
		return tmp;
	}

	public String toTagString() {
		StringBuffer sb = new StringBuffer();
		Iterator<Element> it = children.iterator();
		while (it.hasNext()) {
			Element wrd = it.next();
			sb.append(wrd.toTagString() + " ");
		}

		String tmp = "";
		try {
			tmp = sb.substring(0, sb.length() - 1);
		} catch (Exception e) {
			return sb.toString();
		}
		return tmp;
	}

	public String toLemmaTagString() {
		StringBuffer sb = new StringBuffer();
		Iterator<Element> it = children.iterator();
		while (it.hasNext()) {
			Element wrd = it.next();
			// Children whose lemma string is empty are left out entirely, tag included.
			if (wrd.toLemmaString().compareTo("") != 0) {
				sb.append(wrd.toLemmaString() + "(" + wrd.toTagString() + ") ");
			}
		}

		String tmp = "";
		try {
			tmp = sb.substring(0, sb.length() - 1);
		} catch (Exception e) {
			return sb.toString();
		}
		return tmp;
	}

	/*
	 * Expands all elements of a phrase i.e. words and multi-words
	 */
	public DisjunctivePhrase expand(Language sLang, Language tLang) {
		// Builds every combination of choices: dp holds the partial alternatives, and each element
		// is appended to a clone of each one. Example: W1, DW{a,b}, W2 yields W1 a W2 and W1 b W2;
		// the count is the product of the disjunctive sizes.
		DisjunctivePhrase dp = new DisjunctivePhrase(getId(), getIndex());
		for (Element el : getElements()) {
			// While dp is empty the element seeds it; a leading nested Phrase or Clause adds
			// nothing, so the next element seeds instead.
			if (dp.getElements().size() == 0) {
				if (el instanceof Word) {
					// Fresh phrases start with a null head; addWord or addMultiWord then set head
					// and fhead from the added element's flags.
					Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType(), null);
					newPhr = addWord(newPhr, (Word) el);
					dp.addToVector(newPhr);
				} else if (el instanceof MultiWord) {
					Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType(), null);
					newPhr = addMultiWord(newPhr, (MultiWord) el, sLang, tLang);
					dp.addToVector(newPhr);
				} else if (el instanceof DisjunctiveWord) {
					for (Element wrd : ((DisjunctiveWord) el).getElements()) {
						Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType(), null);
						if (wrd instanceof Word) {
							newPhr = addWord(newPhr, (Word) wrd);
						} else if (wrd instanceof MultiWord) {
							newPhr = addMultiWord(newPhr, (MultiWord) wrd, sLang, tLang);
						}
						dp.addToVector(newPhr);
					}
				}
			} else {
				Vector<Element> tmpVector = new Vector<Element>();
				tmpVector.addAll(dp.getElements());
				dp.clear();
				for (Element tmpEl : tmpVector) {
					// Each alternative is cloned before appending because addWord and addMultiWord
					// mutate the phrase they receive, and alternatives must not share children.
					Phrase phr = ((Phrase) tmpEl).clone();
					if (el instanceof Word) {
						phr = addWord(phr, (Word) el);
						dp.addToVector(phr);
					} else if (el instanceof MultiWord) {
						phr = addMultiWord(phr, (MultiWord) el, sLang, tLang);
						dp.addToVector(phr);
					} else if (el instanceof DisjunctiveWord) {
						for (Element disjElement : ((DisjunctiveWord) el).getElements()) {
							Phrase newPhrase = phr.clone();
							if (disjElement instanceof Word) {
								newPhrase = addWord(newPhrase, (Word) disjElement);
							} else if (disjElement instanceof MultiWord) {
								newPhrase = addMultiWord(newPhrase, (MultiWord) disjElement, sLang, tLang);
							}
							dp.addToVector(newPhrase);
						}
					} else {
						// Elements that are not word-level, such as nested phrases, are not copied
						// into the alternatives; the clone is kept as it was.
						dp.addToVector(phr);
					}
				}
			}
		}
		return dp;
	}

	/*
	 * Expands the heads of a phrase i.e. all elements of a DW that need head disambiguation are copied in a
	 * new disjunctive phrase
	 */
	public DisjunctivePhrase expandHeads(Language sLang, Language tLang) {
		// Unlike expand, only disjunctive words flagged as head branch into one phrase per
		// alternative; other disjunctive words keep their Word alternatives together in one copied
		// DisjunctiveWord, and each MultiWord alternative branches into its own phrase.
		DisjunctivePhrase dp = new DisjunctivePhrase(getId(), getIndex());
		// headID comes from getHead, so it may be the last child's id; it limits which words
		// addWord may mark as head.
		int headID = getHead().getId();
		for (Element el : getElements()) {
			if (dp.getElements().size() == 0) {
				if (el instanceof Word) {
					Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType(), null);
					newPhr = addWord(newPhr, (Word) el, headID);
					dp.addToVector(newPhr);
				} else if (el instanceof MultiWord) {
					Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType(), null);
					newPhr = addMultiWord(newPhr, (MultiWord) el, sLang, tLang);
					dp.addToVector(newPhr);
				} else if (el instanceof DisjunctiveWord) {
					if (((DisjunctiveWord) el).isHead()) { //all disjunctive elements are possible heads
						for (Element wrd : ((DisjunctiveWord) el).getElements()) {
							Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType(), null);
							if (wrd instanceof Word) {
								newPhr = addWord(newPhr, (Word) wrd, headID);
							} else if (wrd instanceof MultiWord) {
								newPhr = addMultiWord(newPhr, (MultiWord) wrd, sLang, tLang);
							}
							dp.addToVector(newPhr);
						}
					} else {
						boolean bFhead = false;
						if (((DisjunctiveWord) el).isfHead()) {//all disjunctive elements are possible fheads
							bFhead = true;
						}
						// The clone is emptied and refilled with the non-MultiWord alternatives
						// only. Example: a non-head DW{w1,w2,mw} gives two phrases, one with mw's
						// parts and one holding DW{w1,w2}.
						DisjunctiveWord newDW = ((DisjunctiveWord) el).clone();
						newDW.removeElements();
						for (Element e : ((DisjunctiveWord) el).getElements()) {
							if (e instanceof MultiWord) {
								Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType(), null);
								newPhr = addMultiWord(newPhr, (MultiWord) e, sLang, tLang);
								dp.addToVector(newPhr);
							} else {
								newDW.addToVector(e);
							}
						}

						// A DW left with no Word alternatives adds no phrase; if the DW was
						// flagged fhead, the remaining DW as a whole becomes the fhead.
						if (newDW.size() > 0) {
							Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType(), null);
							if (bFhead) {
								newPhr.setfHead(newDW);
							}
							newPhr.addToVector(newDW);
							dp.addToVector(newPhr);
						}
					}
				}
			} else {
				Vector<Element> tmpVector = new Vector<Element>();
				tmpVector.addAll(dp.getElements());
				dp.clear();
				for (Element tmpEl : tmpVector) {
					// Each existing alternative is extended here with the same head-aware rules as
					// the seeding branch above.
					Phrase phr = ((Phrase) tmpEl).clone();
					if (el instanceof Word) {
						phr = addWord(phr, (Word) el, headID);
						dp.addToVector(phr);
					} else if (el instanceof MultiWord) {
						phr = addMultiWord(phr, (MultiWord) el, sLang, tLang);
						dp.addToVector(phr);
					} else if (el instanceof DisjunctiveWord) {
						if (((DisjunctiveWord) el).isHead()) {//all disjunctive elements are possible heads
							for (Element disjElement : ((DisjunctiveWord) el).getElements()) {
								Phrase newPhrase = phr.clone();
								if (disjElement instanceof Word) {
									newPhrase = addWord(newPhrase, (Word) disjElement, headID);
								} else if (disjElement instanceof MultiWord) {
									newPhrase = addMultiWord(newPhrase, (MultiWord) disjElement, sLang, tLang);
								}
								dp.addToVector(newPhrase);
							}
						} else {
							boolean bFhead = false;
							if (((DisjunctiveWord) el).isfHead()) {//all disjunctive elements are possible fheads
								bFhead = true;
							}
							DisjunctiveWord newDW = ((DisjunctiveWord) el).clone();
							newDW.removeElements();
							for (Element e : ((DisjunctiveWord) el).getElements()) {
								if (e instanceof MultiWord) {
									Phrase newPhrase = phr.clone();
									newPhrase = addMultiWord(newPhrase, (MultiWord) e, sLang, tLang);
									dp.addToVector(newPhrase);
								} else {
									newDW.addToVector((Word) e);
								}
							}
							if (newDW.size() > 0) {
								Phrase newPhrase = phr.clone();
								if (bFhead) {
									newPhrase.setfHead(newDW);
								}
								newPhrase.addToVector(newDW);
								dp.addToVector(newPhrase);
							}
						}
					} else {
						dp.addToVector(phr);
					}
				}
			}
		}
		return dp;
	}

	/*
	 * Adds a Word to the phrase and assigns it as head and/or fhead if it is marked so
	 */
	private Phrase addWord(Phrase phr, Word wrd) {
		if (wrd.isHead()) {
			phr.setHead(wrd);
		}
		if (wrd.isfHead()) {
			phr.setfHead(wrd);
		}
		phr.addToVector(wrd);
		return phr;
	}

	/*
	 * Adds a Word to the phrase and if it corresponds to the head ID assigns the Word as head
	 */
	private Phrase addWord(Phrase phr, Word wrd, int hID) {
		// The head flag alone is not enough here: the word's id must also equal hID, the original
		// phrase's head id; fhead still follows the flag alone.
		if (wrd.getId() == hID && wrd.isHead()) {
			phr.setHead(wrd);
		}
		if (wrd.isfHead()) {
			phr.setfHead(wrd);
		}
		phr.addToVector(wrd);
		return phr;
	}

	/*
	 * Adds a MW to the phrase assigning the correct head and fhead
	 */
	private Phrase addMultiWord(Phrase phr, MultiWord wrd, Language sLang, Language tLang) {
		int isHead = 0;
		int iHead = 0;
		// The PMG for the language pair scores each part's tag as a head candidate for this phrase
		// type; a score of zero or less never makes a head.
		PMG chunker = (PMG) Resources.getPMG(sLang, tLang);
		for (Element words : wrd.getElements()) {
			isHead = chunker.isHead(this.getType(), ((Word) words).getTag(), "TL");
			boolean bH = false;
			// A part becomes head when its score beats the best so far, or ties it and
			// headPriorityLeft is false. Example: scores 2, 0, 2 make the third part head, or the
			// first if headPriorityLeft is true.
			if (isHead > 0 && (isHead > iHead || (isHead == iHead && !chunker.headPriorityLeft(phr.getType(), "TL")))) {
				bH = true;
				iHead = isHead;
				((Word) words).setHead(bH);
				phr.setHead((Word) words);
			}
			((Word) words).setPhraseID(wrd.getPhraseID());
			((Word) words).setClauseID(wrd.getClauseID());
			// Parts take the multi-word's phrase and clause ids and are added as separate
			// children, so the MultiWord wrapper itself is not kept in the phrase.
			phr.addToVector(words);
		}
		return phr;
	}

	/*
	 * Once disambiguated replace a DW with a single Element (Word or MW) and update the Phrase(s) accordingly
	 */
	public Phrase replaceWord(Language sLang, Language tLang, Element newWord) {
		// hID comes from getHead, which may fall back to the last child. A plain Word is head on
		// an id match alone, while MultiWord and DisjunctiveWord also need their head flag; fhead
		// always follows the flag.
		int hID = getHead().getId();
		Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType());

		for (Element e : children) {
			boolean isHead = false;
			boolean isfHead = false;
			if (e instanceof Word) {
				if (((Word) e).getId() == hID) {
					isHead = true;
				}
				if (((Word) e).isfHead()) {
					isfHead = true;
				}
			} else if (e instanceof MultiWord) {
				if (((MultiWord) e).getId() == hID && ((MultiWord) e).isHead()) {
					isHead = true;
				}
				if (((MultiWord) e).isfHead()) {
					isfHead = true;
				}
			} else if (e instanceof DisjunctiveWord) {
				if (((DisjunctiveWord) e).getId() == hID && ((DisjunctiveWord) e).isHead()) {
					isHead = true;
				}
				if (((DisjunctiveWord) e).isfHead()) {
					isfHead = true;
				}
			} else {
				// Any child other than Word, MultiWord or DisjunctiveWord, such as a nested
				// phrase, stops the replacement and returns this phrase unchanged.
				System.out.println("ERROR: USUPPORTED ELEMENT TYPE IN PHRASE");
				return this;
			}
			// The child whose id matches newWord's id is swapped out. A Word takes over the old
			// child's head and fhead flags; a MultiWord is split into parts by addMultiWord, after
			// which newWord itself, not a part, is set as head or fhead.
			if (e.getId() == newWord.getId()) {
				if (newWord instanceof Word) {
					((Word) newWord).setHead(isHead);
					((Word) newWord).setfHead(isfHead);
					newPhr = newPhr.addWord(newPhr, (Word) newWord);
				} else if (newWord instanceof MultiWord) {
					newPhr = newPhr.addMultiWord(newPhr, (MultiWord) newWord, sLang, tLang);
				}
				if (isHead) {
					newPhr.setHead(newWord);
				}
				if (isfHead) {
					newPhr.setfHead(newWord);
				}
				System.out.println("head/fhead disambiguation for " + e + ": " + newWord);
			} else {
				if (isHead) {
					newPhr.setHead(e);
				}
				if (isfHead) {
					newPhr.setfHead(e);
				}
				// Unmatched children are added as the same objects, so the old and new phrase
				// share them.
				newPhr.addToVector(e);
			}
		}
		return newPhr;
	}

	public Phrase translate(Lexicon lex) {
		// The tag mapping is looked up from the lexicon's source and target tagsets and passed to
		// the two-argument form.
		TagMapping tm = Resources.getTagMap(lex.getSlTag(), lex.getTlTag());
		return translate(lex, tm);
	}

	public Phrase translate(Lexicon lex, TagMapping tm) {

		Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType());

		// MultiWord.mwSLtags is static and shared; it is cleared at the start of each call, nested
		// phrase translations included.
		MultiWord.mwSLtags.clear();
		// These carry a head or fhead role forward when a word's translation is absorbed into a
		// multi-word, so the next non-null translation takes the role. Example: head A returns
		// null and B returns a MultiWord, so B's part flagged head becomes the head.
		boolean prevWordWasHead = false;
		boolean prevWordWasfHead = false;
		for (Element e : children) {
			if (e instanceof Word) {
				Element newEl = ((Word) e).translate(lex, tm, this.getType());
				if (newEl != null) { // it is null only if it is in a MW
					if (((Word) e).isHead() || prevWordWasHead) {
						if (newEl instanceof Word) {
							newPhr.setHead((Word) newEl);
						} else if (newEl instanceof MultiWord) {
							// For a multi-word result the head goes to the part flagged head; if
							// several parts are flagged, the last one wins.
							for (Element mwPart : ((MultiWord) newEl).getElements()) {
								if (((Word) mwPart).isHead()) {
									newPhr.setHead(mwPart);
								}
							}
						} else if (newEl instanceof DisjunctiveWord) {
							newPhr.setHead((DisjunctiveWord) newEl);
						}
					}
					if (((Word) e).isfHead() || prevWordWasfHead) {
						if (newEl instanceof Word) {
							newPhr.setfHead((Word) newEl);
						} else if (newEl instanceof MultiWord) {
							for (Element mwPart : ((MultiWord) newEl).getElements()) {
								if (((Word) mwPart).isfHead()) {
									newPhr.setfHead(mwPart);
								}
							}
						} else if (newEl instanceof DisjunctiveWord) {
							newPhr.setfHead((DisjunctiveWord) newEl);
						}
					}
					newPhr.addToVector(newEl);
					// Reset after each produced element so a carried role applies to one element
					// only.
					prevWordWasHead = false;
					prevWordWasfHead = false;
				} else { //it might be part of a MW!
					if (((Word) e).isHead()) {
						prevWordWasHead = true;
					}
					if (((Word) e).isfHead()) {
						prevWordWasfHead = true;
					}
				}
			} else if (e instanceof Clause) {
				// Nested clauses and phrases are translated recursively and take no part in head
				// selection; any other child type, such as a MultiWord or DisjunctiveWord, is not
				// carried into the result.
				newPhr.addToVector(((Clause) e).translate(lex, tm));
			} else if (e instanceof Phrase) {
				newPhr.addToVector(((Phrase) e).translate(lex, tm));
			}
		}
		return newPhr;
	}

	public Vector<Element> translateDisj(HashSet<WordTranslation> mwTranslations, HashMap<String, WordTranslation> swTranslations) {
		Vector<Element> returnVector = new Vector<Element>();
		// Remove MW translations that do not exist in this phrase
		String words = toLemmaString();
		// Prunes the caller's set in place: a multi-word translation is removed unless each of its
		// source lemmas occurs in this phrase's lemma string. The test is by substring, so a lemma
		// found inside a longer one still counts.
		Iterator<WordTranslation> mwIterator = mwTranslations.iterator();
		while (mwIterator.hasNext()) {
			WordTranslation wt = mwIterator.next();
			boolean exists = true;
			for (String word : wt.getSourceWord().toLemmaString().split(" ")) {
				if (!words.contains(word)) {
					exists = false;
					break;
				}
			}
			if (!exists) {
				mwIterator.remove();
			}
		}

		// Only Word children are translated; each one's alternatives multiply the phrases built so
		// far, as in expand, and a null vector leaves them unchanged.
		for (Element e : children) {
			if (e instanceof Word) {
				Vector<Element> wordVector = ((Word) e).translateDisj(mwTranslations, swTranslations);
				if (wordVector != null) {
					if (returnVector.size() == 0) {
						for (Element el : wordVector) {
							Phrase newPhr = new Phrase(this.getId(), this.getIndex(), this.getClauseID(), this.getType());
							if (el instanceof Word) {
								newPhr = addWord(newPhr, (Word) el);
							} else if (el instanceof MultiWord) {
								// For a multi-word alternative, head and fhead go to its first
								// part when the multi-word carries the flag, and its parts are
								// added as separate children.
								if (((MultiWord) el).isHead()) {
									newPhr.setHead(((MultiWord) el).getElement(0));
								}
								if (((MultiWord) el).isfHead()) {
									newPhr.setfHead(((MultiWord) el).getElement(0));
								}
								for (Element wordsInMulti : ((MultiWord) el).getElements()) {
									newPhr.addToVector(wordsInMulti);
								}
							}
							returnVector.add(newPhr);
						}
					} else {
						Vector<Element> tmp = new Vector<Element>();
						tmp.addAll(returnVector);
						returnVector.removeAllElements();
						for (Element phr : tmp) {
							for (Element wrd : wordVector) {
								Phrase newPhr = ((Phrase) phr).clone();

								if (wrd instanceof Word) {
									newPhr = addWord(newPhr, (Word) wrd);
								} else if (wrd instanceof MultiWord) {
									if (((MultiWord) wrd).isHead()) {
										newPhr.setHead(((MultiWord) wrd).getElement(0));
									}
									if (((MultiWord) wrd).isfHead()) {
										newPhr.setfHead(((MultiWord) wrd).getElement(0));
									}
									for (Element wordsInMulti : ((MultiWord) wrd).getElements()) {
										newPhr.addToVector(wordsInMulti);
									}
								}
								returnVector.add(newPhr);
							}
						}
					}
				}
			}
		}
		return returnVector;
	}

	public int compareTo(Element e) {
		// Uses equal weights of a quarter for phrase type, head PoS, fhead PoS and head case, with
		// a new FbtTagger on each call.
		return compareTo(e, .25, .25, .25, .25, new FbtTagger());
	}

	public int compareTo(Element e, double wPhraseType, double wHeadPoS, double wfHeadPoS, double wHeadCase, ITagger tagger) {
		if (e instanceof Phrase) {
			int htag = 0;
			int ftag = 0;
			int hcase = 0;
			int ptype = 0;

			htag += tagger.comparePoS(this.getHead(), ((Phrase) e).getHead());
			ftag += tagger.comparePoS(this.getfHead(), ((Phrase) e).getfHead());

			// Only equality of types matters: a match scores 100, anything else 0.
			ptype += this.type.compareTo(((Phrase) e).getType());

			if (ptype == 0) {
				ptype = 100;
			} else {
				ptype = 0;
			}

			// Head case is compared only when the types matched; equal case strings score 100.
			if (ptype != 0) {//if phrase types match check the head case agreement
				String case1 = tagger.getCase(getHead().toTagString());
				String case2 = tagger.getCase(((Phrase) e).getHead().toTagString());
				hcase += case1.compareTo(case2);
				if (hcase == 0) {
					hcase = 100;
				} else {
					hcase = 0;
				}
			}

			// Weighted sum truncated to int. Example: matching type and case, with comparePoS
			// giving 100 for heads and 50 for fheads, gives 25 + 25 + 12.5 + 25 = 87.5, returned
			// as 87.
			return (int) (wPhraseType * ptype + wHeadPoS * htag + wfHeadPoS * ftag + wHeadCase * hcase);
		} else if (e instanceof Word || e instanceof MultiWord || e instanceof DisjunctiveWord) {
			// Any word-level element scores -100 against a phrase, and other element types score
			// 0.
			return -100;
		}
		return 0;
	}

}
