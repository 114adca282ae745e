package iai.cfg.grammar.reader;

import iai.cfg.grammar.ModifiableSymbol;
import iai.utils.Counter;

import ilsp.core.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Position 0 is the left-hand side. Position 1 is the constituent that the setters below rewrite.
 */
public class TLRule extends ArrayList<TLConstituent> {
	
	private static final long serialVersionUID = -8730353786458892775L;
	
	private static int getFreq(ModifiableSymbol sym) {
		// Symbols without "freq" count as 1. Only the first freq value is used.
		return (sym.featKeys().contains("freq")) ? 
				(Integer) sym.getPosFeature("freq").get(0) : 1;
	}
	
	TLRule() {};
	
	@Override
	public TLRule clone() {
		// super.clone shares the element objects, so they are replaced with copies.
		TLRule output = (TLRule) super.clone();
		output.clear();
		for (TLConstituent next: this) {
			output.add(new TLConstituent(next));
		}
		return output;
	}
		
	@Override
	public String toString() {
		if (this.isEmpty()) {
			return "";
		}
		
		StringBuilder output = new StringBuilder();
		output.append(this.get(0));
		output.append(" -> ");
		for (int i = 1; i < this.size(); i++) {
			output.append(this.get(i) + " ");
		}
		return output.toString();
	}
	
	int getNumber() {
		if (this.isEmpty()) {
			throw new IllegalStateException();
		}
		return this.get(0).getRuleNumber();
	}
	
	Counter<String> getPosFreqs() {
		Counter<String> output = new Counter<>();
		// Weights each left-hand label by its freq. For `A{freq=3}|B`, A is added with 3 and B
		// with 1.
		for (ModifiableSymbol sym: this.get(0).symbols) {
			output.add(sym.getLabel(), getFreq(sym));
		}
		return output;
	}
	
	boolean isEmptyRule() {
		if (this.size() < 2) {
			throw new IllegalStateException();
		}
		return this.get(1).isEmpty();
	}
	
	/**
	 * applies the extracted source-tags to the empty rule contained in this instance 
	 * 
	 * @param tags the source tags
	 */
	void setSourceTags(Collection<String> tags) {
		if (this.size() < 2) {
			throw new IllegalStateException();
		}
		// Every tag is added to every symbol at position 1. An empty collection changes nothing.
		for (ModifiableSymbol next: this.get(1).symbols) {
			for (String tag: tags) {
				next.addPosFeat("sourceTag", tag);
			}
		}
	}
	
	/**
	 * applies the extracted source-words to the empty rule contained in this instance 
	 * 
	 * @param words the source words
	 */
	void setSourceWords(Collection<Word> words) {
		if (this.size() < 2) {
			throw new IllegalStateException();
		}
		for (ModifiableSymbol next: this.get(1).symbols) {
			for (Word word: words) {
				next.addPosFeat("sourceWd", word);
			}
		}
	}
	
	/**
	 * Replaces the symbols on position one with the specified symbols.
	 * 
	 * @param syms the source symbols
	 */
	void setSymbols(List<ModifiableSymbol> syms) {
		if (this.size() < 2) {
			throw new IllegalStateException();
		}
		this.get(1).symbols.clear();
		// The given symbol objects are stored without copying, so later changes to them show in
		// this rule.
		this.get(1).symbols.addAll(syms);
	}

}
