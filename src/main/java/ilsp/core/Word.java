/*
 * Word is a single token with a form, lemma, part-of-speech tag, clause and phrase ids, two head
 * flags, a free-form feature map and a disambiguation score, and it writes itself out as an XML
 * word element. The two translate overloads and translateDisj look the token up in lexicon
 * translations. They return the word itself, a rewritten copy, a MultiWord, or a DisjunctiveWord
 * of alternatives, and translate(Lexicon…) and translateDisj can also return null. Multiword
 * entries are checked before single-word ones, and a partly matched entry is rewritten without
 * this token and stored back, so later tokens of the same expression consume it step by step. The
 * weighted compareTo scores similarity from lemma equality and a tagger-supplied PoS score.
 */
package ilsp.core;

import iai.anno.ITagger;
import iai.globals.Language;
import iai.ui.profile.IUserProfile;
import iai.utils.XMLUtils;

import ilsp.chunker.Chunker;
import ilsp.components.Lexicon;
import ilsp.components.TagMapping;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Word extends Element {

	private static final long serialVersionUID = -6636827389225937447L;
	/**
	 * The strings start empty so that getters and toXML never return null before a setter runs.
	 * The setters copy through new String, which throws NullPointerException on a null argument.
	 */
	private String form="", lemma="", posTag="";
	private int clauseID;
	private int phraseID;
	/**
	 * These flags are written as head="y"/"n" and fhead="y"/"n" in the XML output.
	 */
	private boolean isHead = false, isfHead = false;
	/**
	 * Free-form annotations. clone copies the entries into the new word's own map, but the value
	 * objects themselves are shared between the copies.
	 */
	private final Map<String, Object> features = new HashMap<String, Object>();

	private double disambiguationScore = 1.0; // default score is 1

	public Word(int id) {
		super(id);
	}

	public Word(int id, int index) {
		super(id, index);
	}

	public Word(int id, String form, String lemma, String tag) {
		super(id);
		this.setLemma(lemma);
		this.setForm(form);
		this.setTag(tag);
	}

	/**
	 * The form stays empty here, so toString and toTokenString return "" until setForm is called.
	 */
	public Word(int id, String lemma, String tag) {
		super(id);
		this.setLemma(lemma);
		this.setTag(tag);
	}

	public void setForm(String f) {
		form = new String(f);
	}

	public void setLemma(String l) {
		lemma = new String(l);
	}

	public void setTag(String t) {
		posTag = new String(t);
	}

	public void setClauseID(int clID) {
		clauseID = clID;
	}

	public void setPhraseID(int prID) {
		phraseID = new Integer(prID);
	}

	public void setHead(boolean isH) {
		isHead = new Boolean(isH);
	}

	public void setfHead(boolean isH) {
		isfHead = new Boolean(isH);
	}

	public String getForm() {
		return form;
	}

	public String getLemma() {
		return lemma;
	}

	public String getTag() {
		return posTag;
	}

	public int getClauseID() {
		return clauseID;
	}

	public int getPhraseID() {
		return phraseID;
	}

	public boolean isHead() {
		return isHead;
	}

	public boolean isfHead() {
		return isfHead;
	}

	@Override
	public String toXML() {
		String h = isHead?"y":"n";
		String fh = isfHead?"y":"n";
		String xml = "";
		// maskXML is applied only to the token, tag and lemma attributes. The id and the y/n flags
		// are written unchanged.
		xml = "<word id=\""+ getId() + "\" head=\""+h+"\" fhead=\""+fh+"\" token=\""+ XMLUtils.maskXML(getForm()) + "\" tag=\"" + XMLUtils.maskXML(getTag()) + "\" lemma=\"" + XMLUtils.maskXML(getLemma()) + "\"/>";
		return xml;		
	}

	@Override
	public String toXML(String tabs) {
		String h = isHead?"y":"n";
		String fh = isfHead?"y":"n";
		String xml = "";
		xml = tabs + "<word id=\""+ getId() + "\" head=\""+h+"\" fhead=\""+fh+"\" token=\""+ XMLUtils.maskXML(getForm());
		xml += "\" tag=\"" + XMLUtils.maskXML(getTag()) + "\" lemma=\"" + XMLUtils.maskXML(getLemma()) + "\"/>";
		return xml + "\n";		
	}

	@Override
	public Word clone() {
		Word newWord = new Word(getId(), this.getForm(), this.getLemma(), this.getTag());

		newWord.getFeatures().putAll(this.getFeatures());
		newWord.setIndex(this.getIndex());
		newWord.setHead(this.isHead);
		newWord.setfHead(isfHead);
		newWord.setDisambiguationScore(this.getDisambiguationScore());
		newWord.setClauseID(this.getClauseID());
		newWord.setPhraseID(this.getPhraseID());
		return newWord;
	}

	/**
	 * Only the id, index, head flags, clause id and phrase id are copied. Form, lemma, tag,
	 * features and score stay as they are, which is how a lexicon entry is placed at this word's
	 * position.
	 */
	public void cloneWord(Word w) {
		this.setId(w.getId());
		this.setIndex(w.getIndex());
		this.setHead(w.isHead());
		this.setfHead(w.isfHead());
		this.setClauseID(w.getClauseID());
		this.setPhraseID(w.getPhraseID());

	}

	@Override
	public String toString() {
		return this.getForm();
	}

	@Override
	public String toLemmaString() {
		// A tag of exactly "-" hides the lemma. For example, tag "NN" returns the lemma, while tag
		// "-" returns "".
		if (posTag.compareTo("-")!=0)
			return this.getLemma();
		else 
			return "";
	}

	@Override
	public String toHeadString() {
		// Returns the first two tag characters in lower case. For example, "NoCm" gives "no", "V"
		// gives "v", and "" gives "".
		String tmp = "";
		if (this.getTag().length() < 2){
			tmp = this.getTag().toLowerCase();
		}else{
			tmp = this.getTag().substring(0,2).toLowerCase();
		}
		return tmp;
	}

	@Override
	public String toHeadTagString() {
		return this.getLemma() + "_" + this.getTag();
	}

	@Override
	public String toPhraseTypeString() {
		return "";
	}

	public String toFullString() {
		return this.getForm() + "(" + this.getLemma() + "," + this.getTag() + ")";
	}

	@Override
	public String toTokenString() {
		// Follows the same "-" rule as toLemmaString, but returns the surface form.
		if (posTag.compareTo("-")!=0)
			return this.getForm();
		else 
			return "";
	}

	@Override
	public String toTagString() {
		return this.getTag();
	}

	@Override
	public Element translate(Language sLang, Language tLang, IUserProfile prof) {
		Vector<Element> transRes = new Lexicon(sLang, tLang, prof).getTranslation(this);
		if (transRes.size() == 0){
			return this;
		}else if (transRes.size() == 1){
			Word newW = this.clone();			
			newW.setLemma(((Word) transRes.get(0)).getLemma());
			newW.setTag(((Word) transRes.get(0)).getTag());
			return newW;
		}else{			
			DisjunctiveWord dw = new DisjunctiveWord(this.getId(), this.getIndex());
			dw.cloneWord(this);
			dw.setHead(this.isHead());
			dw.setfHead(this.isfHead());
			for (Element el:transRes){
				Word newW = new Word(this.getId());
				newW.setLemma(((Word) el).getLemma());
				newW.setTag(((Word) el).getTag());
				newW.setHead(this.isHead());
				newW.setfHead(this.isfHead());
				dw.addToVector(newW);
			}
			return dw;
		}
	}

	/**
	 * First the multiword translation keys are scanned. A key equal to this id as text means this
	 * token is the last remaining token of an entry. A key starting with the id followed by a
	 * space means the token opens a longer entry. Only if neither case applies does the lookup
	 * fall through to the single-word table.
	 */
	public Element translate(Lexicon lex,TagMapping tm, String phrase_type){

		boolean falsePositive;
		Language sLang = lex.getSlTag(); 
		Language tLang = lex.getTlTag(); 

		for (String keys: lex.getMwTranslations().keySet())
			if (keys.compareTo(this.getId()+"") == 0){
				WordTranslation wt = lex.getMwTranslations().get(keys);
				List<MultiWord> targetWords = wt.getTargetWords();

				// The entry is removed from the lexicon before its targets are returned, placed at
				// this word's position.
				lex.removeMw(keys);

				if (targetWords.size() == 1){
					MultiWord mw = targetWords.get(0);
					mw.cloneWord(this);

					// Head status is an OR of two sources, so the target is a head if either the
					// lexicon's source expression or this token is marked as one.
					boolean head = wt.getSourceWord().isHead() || this.isHead;
					boolean fhead = wt.getSourceWord().isfHead() || this.isfHead;
					mw.generateTags(this.getTag(), tm);
					mw.setChildrenHead(head, fhead, sLang, tLang, phrase_type);

					// The static mwSLtags is cleared once this word's targets have had their tags
					// generated.
					MultiWord.mwSLtags.clear();
					return mw;
				}else{
					DisjunctiveWord dw = new DisjunctiveWord(this.getId(), this.getIndex());
					dw.cloneWord(this);
					for (MultiWord mw: targetWords){
						mw.cloneWord(this);
						boolean head = wt.getSourceWord().isHead() || this.isHead;
						boolean fhead = wt.getSourceWord().isfHead() || this.isfHead;
						mw.generateTags(this.getTag(), tm);
						mw.setChildrenHead(head, fhead, sLang, tLang, phrase_type);
						dw.addToVector(mw);								
					}
					MultiWord.mwSLtags.clear();
					return dw;
				}				
			}else if (keys.startsWith(this.getId()+" ")){
				// The falsePositive flag is reset for each matching key.
				falsePositive = false;
				WordTranslation wt = lex.getMwTranslations().get(keys);
				MultiWord mw = wt.getSourceWord();
				MultiWord newMw = mw.clone();
				newMw.setElements(new Vector<Element>());
				for (Element w: mw.getElements())
					if (w instanceof Word){
						// Tokens with a different lemma stay in the rewritten source. The token
						// with the same lemma and the same id is dropped and drives tag generation
						// and head settings instead. A same-lemma token with a different id is
						// kept and sets falsePositive.
						if (((Word) w).getLemma().compareToIgnoreCase(this.getLemma()) != 0)
							newMw.addToVector((Word) w);
						else if (this.getId() == w.getId()){
							newMw.generateTags(this.getTag(), tm);
							newMw.setChildrenHead(this.isHead(), this.isfHead(), sLang, tLang, phrase_type);
						}else{
							falsePositive = true;
							newMw.addToVector((Word) w);
						}
					}
				WordTranslation newWt = new WordTranslation(newMw, wt.getTargetWords());
				// The reduced entry goes back through replaceMw together with the original key and
				// the prefix made of this id and a space.
				lex.replaceMw(keys, this.getId()+ " ", newWt);
				// Null tells the caller that this token has been absorbed into a pending
				// multiword. After a false positive, the scan continues instead.
				if (!falsePositive) 
					return null;
			}

		// Single-word translations are keyed by the word's id. The lines below print the word, its
		// tag, the lookup result and, when found, the first target's tag to stdout.
		WordTranslation trans = lex.getSwTranslations().get(this.getId());
		if (trans!= null)
			System.out.println(this + "," + this.getTag() + ":::: "+trans + "--"+ trans.getTargetWords().get(0).getTag());	
		else
			System.out.println(this + "," + this.getTag() + ":::: "+trans);	

		if (trans == null){
			return this;
		}

		//Add the Info of this word to the Lexicon, in order to have correct lemmas
		Word UAInfoWord = new Word(this.getId(), this.getLemma(), this.getTag());
		UAInfoWord.setHead(this.isHead);
		UAInfoWord.setfHead(this.isfHead); 
		UAInfoWord.setFeature("sourceWd", trans.getSourceWord());
		UAInfoWord.setFeature("alternatives", trans.getTargetWords());
		
		// Every target's text maps to its own clone of the source-side record.
		for (MultiWord mw:trans.getTargetWords()) 
			lex.getAlternatives().put(mw.toString(),UAInfoWord.clone());

		DisjunctiveWord dw = new DisjunctiveWord(this.getId(), this.getIndex());
		dw.cloneWord(this);
		for (MultiWord newMw: trans.getTargetWords()){
			// A one-token target becomes a copy of this word whose lemma and form are both the
			// target lemma. Its tag is produced by TagMapping from the target lemma, the source
			// tag and the target tag.
			if (newMw.size() == 1){
				Word newW = this.clone();
				newW.setLemma(((Word) newMw.getElement(0)).getLemma());
				newW.setForm(((Word) newMw.getElement(0)).getLemma());

				String tag = tm.getTlTag(newW.getLemma(), this.getTag(), ((Word) newMw.getElement(0)).getTag()); 

				// A mapped tag may carry an extra word in the form tag<#>lemma__tag. For example,
				// "A<#>x__B" tags newW as "A" and creates a non-head word with lemma and form "x"
				// and tag "B". That extra word is placed before newW in a MultiWord.
				if (tag.contains("<#>")){
					String tmp[] = tag.split("<#>");
					newW.setTag(tmp[0]);
					String wrdInfo[] = tmp[1].split("__");

					Word extraW = this.clone();
					extraW.setHead(false);
					extraW.setfHead(false);
					extraW.setLemma(wrdInfo[0]);
					extraW.setForm(wrdInfo[0]);
					extraW.setTag(wrdInfo[1]);

					MultiWord extraMw = new MultiWord(this.getId(), this.getIndex());
					extraMw.cloneWord(this, sLang, tLang, phrase_type);
					extraMw.addToVector(extraW);
					extraMw.addToVector(newW);

					dw.addToVector(extraMw);
				}else{
					newW.setTag(tag);		
					dw.addToVector(newW);
				}
			}else{
				// A multi-token target is placed at this word's position, has its tags generated
				// from this word's tag, and gets the OR-ed head flags.
				newMw.cloneWord(this, sLang, tLang, phrase_type);
				newMw.generateTags(this.getTag(), tm);
				MultiWord.mwSLtags.clear();
				boolean head = trans.getSourceWord().isHead() || this.isHead;
				boolean fhead = trans.getSourceWord().isfHead() || this.isfHead;
				newMw.setChildrenHead(head, fhead, sLang, tLang, phrase_type);
				dw.addToVector(newMw);
			}							
		}
		// With exactly one alternative, that element is returned directly instead of a wrapper.
		if (dw.size() > 1)
			return dw;
		else
			return dw.getElement(0);
	}

	/**
	 * This variant matches by lemma against caller-supplied collections and returns a vector of
	 * alternatives. An exact case-insensitive match on a source lemma removes the entry from the
	 * set and returns its targets. A prefix match rewrites the entry and returns null. Each branch
	 * returns right after changing the set, so iteration never continues over it.
	 */
	public Vector<Element> translateDisj(HashSet<WordTranslation> mwTranslations, HashMap<String,WordTranslation> swTranslations){
		Vector<Element> returnVector = new Vector<Element>(); 

		for (WordTranslation wt : mwTranslations){
			if (wt.getSourceWord().getLemma().compareToIgnoreCase(this.getLemma()) == 0){
				mwTranslations.remove(wt);
				List<MultiWord> targetWords = wt.getTargetWords();

				if (targetWords.size() == 1){
					MultiWord mw = targetWords.get(0);
					mw.cloneWord(this);

					boolean head = wt.getSourceWord().isHead() || this.isHead;
					boolean fhead = wt.getSourceWord().isfHead() || this.isfHead;
					mw.setChildrenHead(head, fhead, null, null, "");

					mw.setHead(head);
					mw.setfHead(fhead);
					returnVector.add(mw);
					return returnVector;
				}else{
					for (MultiWord mw: targetWords){
						mw.cloneWord(this);
						boolean head = wt.getSourceWord().isHead() || this.isHead;
						boolean fhead = wt.getSourceWord().isfHead() || this.isfHead;
						mw.setChildrenHead(head, fhead, null, null, "");
						mw.setHead(head);
						mw.setfHead(fhead);
						returnVector.add(mw);
					}
					return returnVector;
				}				
			}else if (wt.getSourceWord().getLemma().toLowerCase().startsWith(this.getLemma().toLowerCase())){
				MultiWord mw = wt.getSourceWord();
				MultiWord newMw = mw.clone();
				newMw.setElements(new Vector<Element>());
				for (Element w: mw.getElements())
					if (w instanceof Word){
						if (((Word) w).getLemma().compareToIgnoreCase(this.getLemma()) != 0)
							newMw.addToVector((Word) w);
						else 
							newMw.setChildrenHead(this.isHead(), this.isfHead(), null, null, "");							
					}
				WordTranslation newWt = new WordTranslation(newMw, wt.getTargetWords());
				mwTranslations.remove(wt);
				mwTranslations.add(newWt);
				return null;
			}
		}

		// Unlike translate, the single-word table here is keyed by lemma, and the word itself is
		// returned in the vector when there is no entry.
		WordTranslation trans = swTranslations.get(this.getLemma());

		if (trans == null){
			returnVector.add(this);
			return returnVector;
		}

		for (MultiWord newMw: trans.getTargetWords()){
			if (newMw.getElements().size() >1){
				newMw.cloneWord(this);
				boolean head = trans.getSourceWord().isHead() || this.isHead;
				boolean fhead = trans.getSourceWord().isfHead() || this.isfHead;

				newMw.setChildrenHead(head, fhead, null, null, "");
				newMw.setHead(head);
				newMw.setfHead(fhead);
				returnVector.add(newMw);
			}else{
				// A copy of the lexicon's Word object takes this word's position and head data and
				// is returned.
				Word newWrd = ((Word)newMw.getElement(0)).clone();
				newWrd.cloneWord(this);
				returnVector.add(newWrd);
			}
		}

		return returnVector;
	}



	/*****************************************
	 * Name: setFeature
	 * Input arguments: key (String type), value (Object type)
	 ****************************************/
	public void setFeature(String key, Object value){
		features.put(key, value);
	}

	/*****************************************
	 * Name: getFeature
	 * Input arguments: key (String type)
	 * Output arguments: value object 
	 ****************************************/
	public Object getFeature(String key){		
		return features.get(key);
	}

	/*****************************************
	 * Name: getFeatures
	 * Output arguments: The map of features
	 ****************************************/
	public Map<String, Object> getFeatures(){
		return features;
	}

	public double getDisambiguationScore() {
		return disambiguationScore;
	}

	public void setDisambiguationScore(double disambiguationScore) {
		this.disambiguationScore = disambiguationScore;
	}
	
	@Override
	public int compareTo(Element e) {
		return 0;
	}

	/**
	 * Lemma equality scores 100 or 0, and the total is wWordLemma*lemma + wWordPoS*tag, truncated
	 * to int. For example, weights 0.6 and 0.4 with a matching lemma and a tag score of 50 give
	 * 60+20=80.
	 */
	public int compareTo(Element e, String ptype, ITagger tagger, double wWordLemma, double wWordPoS, Chunker chunker) {

		if (e instanceof Word){

			int lemma, tag;
			lemma = this.getLemma().compareToIgnoreCase(((Word) e).getLemma())==0?100:0;
			tag = tagger.comparePoS(this.getTag(), ((Word) e).getTag(), ptype, chunker);
			return (int)(wWordLemma*lemma + wWordPoS*tag);
		}else if (e instanceof MultiWord){
			// A MultiWord is scored against each member, and the highest score is kept. Non-Word
			// members score 0.
			int  scores[] = new int[((MultiWord) e).getElements().size()], lemma, tag, i = 0;

			for (Element w: ((MultiWord) e).getElements()) {
				if (w instanceof Word){
					lemma = this.getLemma().compareToIgnoreCase(((Word) w).getLemma())==0?100:0;
					tag = tagger.comparePoS(this.getTag(), ((Word) w).getTag(), ptype, chunker);

					scores[i] = (int)(wWordLemma*lemma + wWordPoS*tag);
				}
				i++;
			}
			Arrays.sort(scores);
			return scores[scores.length-1];
		}else if (e instanceof DisjunctiveWord){
			int  scores[] = new int[((DisjunctiveWord) e).getElements().size()], lemma, tag, i = 0;

			for (Element w: ((DisjunctiveWord) e).getElements()) {
				if (w instanceof Word){
					// Lemma equality here is case-sensitive, unlike the Word and MultiWord
					// branches.
					lemma = this.getLemma().compareTo(((Word) w).getLemma())==0?100:0;
					tag = tagger.comparePoS(this.getTag(), ((Word) w).getTag(), ptype, chunker);
					scores[i] = (int)(wWordLemma*lemma + wWordPoS*tag);
				}
				i++;
			}
			Arrays.sort(scores);
			return scores[scores.length-1];
		}else if (e instanceof Phrase){
			// A Phrase always scores -100, and any other element type scores 0.
			return -100; 	
		}
		return 0;
	}
}
