/*
 * Holds one scored match result: a score, two phrases, a frequency count, an int array and a
 * two-dimensional element matrix. Setters replace these values, and clear drops the object
 * references.
 */
package ilsp.components;

import ilsp.core.Element;
import ilsp.core.Phrase;

public class MarriageResult {
	
	private double score;
	private Phrase tl;
	private int currentFreq;
	private int[] WIET;
	private Element[][] elementMatrix;
	private Phrase tPhrase;

	public MarriageResult(double thScore, Phrase thTl, int thCurrentFreq,
			int[] thWIET, Element[][] thElementMatrix, Phrase thtPhrase) {	
		score = thScore;
		tl = thTl;
		currentFreq = thCurrentFreq;
		WIET = thWIET;
		elementMatrix = thElementMatrix;
		tPhrase = thtPhrase;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public Phrase getTl() {
		return tl;
	}

	public void setTl(Phrase tl) {
		this.tl = tl;
	}

	public int getCurrentFreq() {
		return currentFreq;
	}

	public void setCurrentFreq(int currentFreq) {
		this.currentFreq = currentFreq;
	}

	public int[] getWIET() {
		return WIET;
	}

	public void setWIET(int[] wIET) {
		WIET = wIET;
	}

	public Element[][] getElementMatrix() {
		return elementMatrix;
	}

	public void setElementMatrix(Element[][] elementMatrix) {
		this.elementMatrix = elementMatrix;
	}

	public Phrase gettPhrase() {
		return tPhrase;
	}

	public void settPhrase(Phrase tPhrase) {
		this.tPhrase = tPhrase;
	}
	
	/**
	 * Only the references are set to null; score and currentFreq keep their values.
	 */
	public void clear(){
		tPhrase = null;
		tl = null;
		WIET = null;
		elementMatrix = null;
	}

}
