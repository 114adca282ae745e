/*
 * Represents a group of words that act as one unit, holding Word children and head flags for the
 * group. The text, lemma, tag and XML views are built by joining the children's values in order.
 * setChildrenHead marks head words, either directly or by asking the language pair's Chunker for
 * head priorities. generateTags maps source tags to target tags through a TagMapping, using a
 * static tag list shared by all instances, and translate builds a new multiword from the
 * translated children.
 */
package ilsp.core;

import iai.globals.Language;
import iai.resources.Resources;

import ilsp.chunker.Chunker;
import ilsp.components.Lexicon;
import ilsp.components.TagMapping;

import java.util.ArrayList;
import java.util.Vector;

public class MultiWord extends VectorElement {
    private static final long serialVersionUID = -2947373484869760975L;
    /**
     * Head flags for the group as a whole; the children carry their own flags, which
     * setChildrenHead keeps in step with these.
     */
    private boolean isHead;
    private boolean isfHead;
    /**
     * Clause and phrase ids stay 0 unless they are set or copied by clone or cloneWord.
     */
    private int clauseID;
    private int phraseID;

    /**
     * Static, so source tags gathered by generateTags build up across every MultiWord until
     * something clears the list.
     */
    protected static ArrayList<String> mwSLtags = new ArrayList<String>();

    public MultiWord(int id){
	super(id);
	isHead = false;
	isfHead = false;
    }

    public MultiWord(int id, int index){
	super(id, index);
	isHead = false;
	isfHead = false;
    }

    public void setHead(boolean head) {
	isHead = head;
    }

    public void setfHead(boolean head) {
	isfHead = head;
    }

    public void setClauseID(int clauseID){
	this.clauseID = clauseID;
    }

    public void setPhraseID(int phraseID){
	this.phraseID = phraseID;
    }

    public void setChildrenHead(boolean head, boolean fhead, Language sLang, Language tLang, String ptype){
	// Without both languages or a phrase type there is no chunker to ask, so every child simply
	// gets the flags that were passed in.
	if (sLang == null || tLang == null || ptype.compareTo("") == 0){
	    for (Element e: children){
		((Word)e).setHead(head);
		((Word)e).setfHead(fhead);
	    }
	    setHead(head);
	    setfHead(fhead);
	} else {    
	    // iHead holds the best head priority seen so far; prevHdId is the child that currently
	    // holds the head flag, so that only one child stays marked as head.
	    int iHead = 0;
	    int prevHdId = -1;
	    boolean bH;
	    boolean bFH;
	    // This local int hides the boolean field of the same name, so the group flag below is set
	    // through this.setHead.
	    int isHead;
	    int isFHead;
	    Word wrd;
	    Chunker pmg = Resources.getPMG(sLang, tLang);

	    int cSize = children.size();
	    for (int i=0; i<cSize; i++ ){
		wrd = (Word) this.children.get(i);
		isHead = pmg.isHead(ptype, wrd.getTag(), "TL");
		isFHead = pmg.isFHead(ptype, wrd.getTag(), "TL");
		bFH = (isFHead > 0);
		bH = false;
		// A higher priority takes the head; an equal one moves it to the later word unless the
		// chunker prefers heads on the left. For example, priorities 2, 3, 3 with left priority
		// off make the third word the head.
		if (isHead>0 && ((isHead>iHead) || ((isHead == iHead) && (!pmg.headPriorityLeft(ptype, "TL"))))){
		    bH = true;
		    iHead = isHead;
		    if (prevHdId != -1){
			((Word) this.children.get(prevHdId)).setHead(false);
		    }
		    wrd.setHead(bH);
		    prevHdId = i;
		    // The group flag is only ever set to true here, so a group with no head child keeps
		    // its earlier value.
		    this.setHead(bH);
		}
		// Every child the chunker marks as a functional head keeps that flag; unlike the head, it
		// is never cleared from an earlier child.
		if (bFH){
		    wrd.setfHead(bFH);
		    this.setfHead(bFH);
		}
		this.children.set(i, wrd);
	    }
	}
    }

    public String getForm(){
	StringBuffer sb = new StringBuffer();
	
	for (Element wrd: children){
	    sb.append(((Word)wrd).getForm() + " ");
	}
	
	// The trim drops the trailing space; an empty group gives "".
	return sb.toString().trim();
    }

    public String getLemma(){
	StringBuffer sb = new StringBuffer();
	for (Element wrd: children){
	    sb.append(((Word)wrd).getLemma() + " ");
	}
	
	return sb.toString().trim();
    }

    public String getTag(){
	StringBuffer sb = new StringBuffer();
	for (Element wrd: children){
	    sb.append(((Word)wrd).getTag() + " ");
	}
	
	return sb.toString().trim();
    }

    public int getClauseID(){
	return clauseID;
    }

    public int getPhraseID(){
	return phraseID;
    }

    public boolean isHead() {
	return isHead;
    }

    public boolean containsHead(){
	for (Element e: children){
	    if (e instanceof Word){
		if (((Word)e).isHead())
		    return true;
	    }
	}
	
	return false;
    }

    public boolean isfHead() {
	return isfHead;
    }

    public boolean containsfHead(){
	for (Element e: children){
	    if (e instanceof Word){
		if (((Word)e).isfHead()){
		    return true;
		}
	    }
	}
	
	return false;
    }

    /**
     * Lists only the children's XML, each on its own tab-indented line, with no multiword wrapper.
     */
    public String toFlatXML(){
	String xml = "";
	for(Element e: children){
	    xml += "\t"+e.toXML()+"\n";
	}
	return xml;
    }

    public String toXML(){
	String h = (isHead)?"y":"n";
	String fh = (isfHead)?"y":"n";
	String xml = "<multiword id=\""+getId()+"\" head=\""+h+"\" fhead=\""+fh+"\">\n";
	for(Element e: children){
	    xml += "\t"+e.toXML()+"\n";
	}
	xml += "</multiword>";
	return xml;
    }

    /**
     * Passes the indent to each child and adds no wrapper element or newlines.
     */
    public String toXML(String tabs){
	String xml = "";
	for(Element e: children){
	    xml += e.toXML(tabs);
	}
	return xml;
    }

    
    public MultiWord clone(){
	MultiWord mWord = new MultiWord(this.getId(), this.getIndex());
	// Each child is cloned, so changes to the copy's children do not reach this group.
	mWord.children = new Vector<Element>();
	for (Element el : this.getElements()){
	    mWord.children.add(el.clone());
	}
	
	mWord.isfHead = isfHead;
	mWord.isHead = isHead;
	mWord.setClauseID(clauseID);
	mWord.setPhraseID(phraseID);
	return mWord;
    }

    /**
     * Takes only identity, flags and ids from the word; the children are left as they are.
     */
    public void cloneWord(Word w){
	boolean head = w.isHead();
	boolean fhead = w.isfHead();
	setId(w.getId());
	setIndex(w.getIndex());
	setHead(head);
	setfHead(fhead);
	setPhraseID(w.getPhraseID());
	setClauseID(w.getClauseID());
    }

    /**
     * The languages and phrase type are not used, so this overload has the same effect as the one
     * above.
     */
    public void cloneWord(Word w, Language sLang, Language tLang, String ptype){
	boolean head = w.isHead();
	boolean fhead = w.isfHead();
	setId(w.getId());
	setIndex(w.getIndex());
	setHead(head);
	setfHead(fhead);
	setPhraseID(w.getPhraseID());
	setClauseID(w.getClauseID());
    }

    public String toString(){
	StringBuffer sb = new StringBuffer();
	for (Element wrd: children){
	    sb.append(wrd.toString() + " ");
	}
	
	return sb.toString().trim();
    }

    public String toLemmaString(){
	StringBuffer sb = new StringBuffer();
	for (Element wrd: children){
	    sb.append(wrd.toLemmaString() + " ");
	}
	
	return sb.toString().trim();
	
    }

    public String toHeadString(){
	StringBuffer sb = new StringBuffer();
	for (Element wrd: children){
	    sb.append(wrd.toHeadString() + " ");
	}
	
	return sb.toString().trim();
	
    }

    public String toHeadTagString(){
	StringBuffer sb = new StringBuffer();
	for (Element wrd: children){
	    sb.append(wrd.toHeadTagString() + " ");
	}
	
	return sb.toString().trim();
	
    }

    public String toPhraseTypeString(){

	return "";
	
    }

    public String toTokenString(){
	StringBuffer sb = new StringBuffer();
	for (Element wrd: children){
	    sb.append(wrd.toTokenString() + " ");
	}
	
	return sb.toString().trim();
	
    }

    public String toTagString(){
	StringBuffer sb = new StringBuffer();
	for (Element wrd: children){
	    sb.append(wrd.toTagString() + " ");
	}
	
	return sb.toString().trim();
    }

    /**
     * Ranks any other MultiWord or Word as 1 and every other element as 0.
     */
    public int compareTo(Element e){
	if (e instanceof MultiWord){
	    return 1;
	} else if (e instanceof Word){
	    return 1;
	} else {
	    return 0;
	}
    }

    /**
     * Folds each child's hash in order, so the result depends on order like equals does; an empty
     * group hashes to 2347.
     */
    public int hashCode(){
	final int prime = 2203;
	int result = 2347;
	int index = 0;
	while( index < this.size()){
	    result = prime * result + this.children.get(index).hashCode();	    
	    index++;
	}
	return(result);
    }

    public boolean equals(Object obj){
	if (this == obj){
	    return(true);
	}

	if (obj == null){
	    return(false);
	}

	if (this.getClass() != obj.getClass()) {
	    return(false);
	}

	MultiWord other = (MultiWord)obj;
	if (this.size() != other.size()){
	    return(false);
	}
	
	for (int index = 0; index < this.size(); index++){
	    if (!this.children.get(index).equals(other.children.get(index))){
		return(false);
	    }
	}
	return(true);
    }


    /**
     * Lemmas are compared ignoring case, and only at positions where both children are Words;
     * other positions are skipped.
     */
    public boolean equalLemmata(Object obj){
	if (this == obj){
	    return(true);
	}

	if (obj == null){
	    return(false);
	}

	if (this.getClass() != obj.getClass()) {
	    return(false);
	}

	MultiWord other = (MultiWord)obj;
	if (this.size() != other.size()){
	    return(false);
	}
	
	for (int index = 0; index < this.size(); index++){
	    if (this.children.get(index) instanceof Word && other.children.get(index) instanceof Word){
		Word thisWord = (Word)this.children.get(index);
		Word otherWord = (Word)other.children.get(index);
		if (!thisWord.getLemma().equalsIgnoreCase(otherWord.getLemma())){
		    return(false);
		}
	    }
	}
	return(true);
    }


    public void generateTags(String slTag, TagMapping tm){
    	Element e;
    	String tag;
    	String [] tmp;
    	String []wrdInfo;
    	Word extraW;
    	Element toBeAdded = null;
    	int indexToAdd = -1;
    	
    	// A group with no children only records the tag for later groups.
    	if (this.children.size() == 0){
    		mwSLtags.add(slTag);
    		return;
    	}
    	// The list holds the tags of the source words gathered for this multiword; Word.translate
    	// clears it after each multiword result.
    	mwSLtags.add(slTag);
    	for (int i=0; i<this.children.size(); i++){
    		e =  this.children.get(i);
    		// The child's tag is overwritten for each collected source tag, so the mapping for the
    		// last tag in the list is the one that stays.
    		for (String tmpTag: mwSLtags){
    			tag = tm.getTlTag(((Word) e).getLemma(), tmpTag, ((Word)e).getTag());
    			((Word)e).setTag(tag);
    			((Word)e).setForm(((Word)e).getLemma());
    			// A mapped tag in the form "A<#>x__B" gives the child tag "A" plus an extra word
    			// with lemma and form "x" and tag "B". The extra word is cloned from the child
    			// with its head flags cleared.
    			if (tag.contains("<#>")){
    				tmp = tag.split("<#>");
    				((Word)e).setTag(tmp[0]);
    				wrdInfo = tmp[1].split("__");
    				extraW= ((Word) e).clone();
    				extraW.setHead(false);
    				extraW.setfHead(false);
    				extraW.setLemma(wrdInfo[0]);
    				extraW.setForm(wrdInfo[0]);
    				extraW.setTag(wrdInfo[1]);
    				// Padding with spaces matches whole lemmas only, so an extra word whose lemma
    				// is already in the group is not added again.
    				if (!(" " + toLemmaString() + " ").contains(" " + extraW.toLemmaString() + " ")){
    					toBeAdded = extraW;
    					indexToAdd = i;
    				}
    			}		
    		}
    	}
    	// At most one extra word is added, the last one found, and it goes in before its source
    	// child. Inserting it after the loop keeps the loop's indices valid.
    	if (toBeAdded != null){
    		this.children.add(indexToAdd, toBeAdded);
    	}
    }

    
    
    public MultiWord translate(Lexicon lex) {
    	// Gets the tag mapping for the lexicon's source and target tag sets.
    	TagMapping tm = Resources.getTagMap(lex.getSlTag(), lex.getTlTag());
    	return translate(lex, tm);
    }

    public MultiWord translate(Lexicon lex, TagMapping tm) {
	// The clone keeps id, index, flags and ids; its children are then replaced by the
	// translations.
	MultiWord newMword  = this.clone();
	newMword.removeElements();
	Element newE;
	
	for(Element e: children) {
	    // Non-Word children and words whose translation is null are dropped, so the result can be
	    // shorter than the source.
	    if (e instanceof Word) {
		newE = ((Word)e).translate(lex, tm, "");
		if (newE != null) {
		    newMword.addToVector(newE);
		}
	    } 
	}
	return newMword;
	
    }

}
