/*
 * Holds one source-side symbol of a grammar rule, built either by parsing its text form or by
 * copying another instance. The parsing constructor runs the inner SLConstituentParser, which
 * writes the label, features, coreference maps, id and idLinks straight into the enclosing object.
 * Text without an alignment part leaves id at -1 and is rejected. The alignment sets constLinks
 * and coLinks start empty, and nothing in this class adds to them. They feed getCatLink,
 * getCoLinks and getAllColinks, but equals, hashCode and copies leave them out. getFixedCorefs
 * merges the coreference maps of several constituents into CorefSet objects.
 */
package iai.cfg.grammar.reader;

import iai.cfg.grammar.CorefSet;
import iai.cfg.grammar.ModifiableSymbol;
import iai.cfg.grammar.Symbol;
import iai.cfg.grammar.values.CatLinkVal;
import iai.cfg.grammar.values.ConstOrderVal;
import iai.resources.ResourcesParseException;
import iai.utils.CharReader;
import iai.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SLConstituent implements Cloneable {
	private final ModifiableSymbol symb;
	private final int ruleNumber;
	/**
	 * The e2f alignment info 
	 */
	protected final SortedSet<TLConstituent> constLinks = new TreeSet<>(new GrammarReader.TLConstComparator());
	/**
	 * The f2e alignment info
	 */
	protected final SortedSet<SLConstituent> coLinks = new TreeSet<>(new GrammarReader.SLConstComparator());
	//The position of this SLConstituent in the rule
	final int posInRule;

	/**
	 * Numbers after the ':' of the alignment part, as in <4:7_9>; they are part of equals and
	 * toString.
	 */
	final Set<Integer> idLinks = new HashSet<>();
	/**
	 * Stays -1 until the parser reads an alignment part; the parsing constructor rejects any text
	 * that leaves it negative.
	 */
	private int id = -1;
	
	//use reference sets that arise from coreferences during parsing
	public final Map<Integer, String> corefMap = new HashMap<>();
	/**
	 * Maps a coreference number to the feature key it was written under with '!='; corefMap does
	 * the same for keys written with '='.
	 */
	private final Map<Integer, String> negCorefMap = new HashMap<>();
	
	SLConstituent(int id, String tagName, boolean isTerminal, int ruleNumber, int posInRule, Set<Integer> idLinks) {
		this(id, new ModifiableSymbol(isTerminal, tagName), ruleNumber, posInRule, new HashMap<Integer, String>(), 
				new HashMap<Integer, String>(), idLinks);
	}
	//CLONE-CONSTRUCTOR
	SLConstituent(SLConstituent clone) {
		// Copies id, symbol, both coreference maps and idLinks; constLinks and coLinks are not
		// carried over, so the copy starts with no alignment.
		this(clone.id, clone.symb, clone.ruleNumber, clone.posInRule, clone.corefMap, clone.negCorefMap, clone.idLinks);
	}
	
	SLConstituent(String phraseType, int ruleNumber, int posInRule) throws ResourcesParseException {
		this.ruleNumber = ruleNumber;
		this.posInRule = posInRule;
		symb = new ModifiableSymbol();
		// The parser is an inner class, so parse() fills symb, the maps, id and idLinks of this
		// object directly.
		SLConstituentParser parser = new SLConstituentParser(phraseType);
		parser.parse();
		try {
			parser.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		if (id < 0) {
			throw new ResourcesParseException(phraseType + " does not contain a link!");
		}
	}
	
	private SLConstituent(int id, ModifiableSymbol sym, int ruleNumber, int posInRule, Map<Integer, String> corefMap,
			Map<Integer, String> negCorefMap, Set<Integer> idLinks) {
		this.id = id;
		// A new ModifiableSymbol is built from the passed one, so the clone constructor does not
		// leave two constituents holding the same symbol object.
		symb = new ModifiableSymbol(sym);
		this.ruleNumber = ruleNumber;
		this.posInRule = posInRule;
		this.corefMap.putAll(corefMap);
		this.negCorefMap.putAll(negCorefMap);
		this.idLinks.addAll(idLinks);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SLConstituent other = (SLConstituent) obj;
		// constLinks and coLinks are not compared, so constituents that differ only in alignment
		// are equal; hashCode uses exactly the same fields.
		if ((this.id != other.id) || (this.posInRule != other.posInRule) || 
				(this.ruleNumber != other.ruleNumber) || !symb.equals(other.symb) ||
				!this.idLinks.equals(other.idLinks) || !this.corefMap.equals(other.corefMap) ||
				!this.negCorefMap.equals(other.negCorefMap)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		//CHECKSTYLE:OFF
		int prime = 2339;
		int result = 7919;
		result = prime * result + this.id;
		result = prime * result + this.posInRule;
		result = prime * result + this.ruleNumber;
		result = prime * result + this.symb.hashCode();
		result = prime * result + this.corefMap.hashCode();
		result = prime * result + this.negCorefMap.hashCode();
		result = prime * result + this.idLinks.hashCode();
		return result;
		//CHECKSTYLE:ON
	}

	/**
	 * An empty label marks an empty constituent; SLRule.isEmptyRule applies this to position 1.
	 */
	public boolean isEmpty() {
		return this.getTagName().isEmpty();
	}

	
	@Override
	public String toString() {
		// For example, a terminal labelled a with id 4, no features and idLinks {7} prints as
		// _a<4:7>.
		return (symb.isTerminal() ? "_" : "") + this.getTagName() + featuresToString() + 
				"<" + this.getId() + idLinksToString() + ">";
	}

	Set<SLConstituent> getAllColinks() {
		Set<SLConstituent> output = new TreeSet<>(new GrammarReader.SLConstComparator());
		output.addAll(coLinks);
		// Adds itself so the set holds the whole aligned group; SLConstComparator decides both the
		// order and which entries count as duplicates.
		output.add(this);
		return output;
	}

	/**
	 * returns all positions that are alignment links as defined by param
	 * 
	 * @param withinRule if true return all alignment links within rule,
	 * 					 else return symbols whose alignment links are 
	 * 					 in another rule
	 * @return the positions of the matching linked symbols together with the position of this symbol
	 */
	Set<Integer> getCoLinks(boolean withinRule) {
		Set<Integer> returnSet = new HashSet<>();
		for (SLConstituent info: coLinks) {
			boolean sameRule = (info.ruleNumber == this.ruleNumber);
			// Example: this at position 2 in rule 5, co-links at position 1 in rule 5 and position
			// 3 in rule 6; withinRule true gives {1,2}, false gives {2,3}.
			if ((withinRule) ? sameRule : !sameRule) { 
				returnSet.add(info.posInRule);
				// Own position is added only when at least one co-link matches, so no match gives
				// an empty set.
				returnSet.add(this.posInRule);
			}
		}
		
		return returnSet;
	}

	Set<TLConstituent> getConstLinks() {
		return Collections.unmodifiableSet(constLinks);
	}
	
	/**
	 * Given a list of symbols, returns a list of coreference sets including this symbol.
	 * A coreference set includes all symbols that are related to a key using positive and
	 * negative coreferences
	 * 
	 * @param infos the symbols to collect the coreferences from
	 * @return one coreference set for each coreference of this symbol
	 * @throws ResourcesParseException if a coreference is related to a different key
	 */
	List<CorefSet> getFixedCorefs(final List<SLConstituent> infos) 
			throws ResourcesParseException {
		List<CorefSet> returnList = new ArrayList<>();
		
		// Only numbers in this constituent's positive corefMap start a set; a number found only in
		// its negCorefMap produces no CorefSet.
		for (Integer i: corefMap.keySet()) {
			CorefSet set = new CorefSet(corefMap.get(i));
			for (SLConstituent info: infos) {
				if (info.corefMap.containsKey(i)) {
					if (!(info.corefMap.get(i).equals(set.getKey()))) {
						throw new ResourcesParseException("corefs must be related to the same key." +
								" key of constituent " + info.corefMap.get(i) + 
								" expected: " + set.getKey());
					}					
					// Example: this maps 2 to case, and infos at positions 1 and 3 map 2 to case
					// with = and != respectively; the set for case gets positive 1 and negative 3.
					set.addPositive(info.posInRule);
				}
				if (info.negCorefMap.containsKey(i)) {
					if (!(info.negCorefMap.get(i).equals(set.getKey()))) {
						throw new ResourcesParseException("corefs must be related to the same key");
					}
					set.addNegative(info.posInRule);
				}
			}
			returnList.add(set);
		}
		
		return returnList;
	}
	
	int getId() {
		return this.id;
	}

	Set<Integer> getIdLinks() {
		return Collections.unmodifiableSet(this.idLinks);
	}

	int getRuleNumber() {
		return this.ruleNumber;
	}
	
	Symbol getTag() {
		return symb.toSymbol();
	}

	String getTagName() {
		return symb.getLabel();
	}
	
	void setFeature(String key, Comparable<?> value){
		symb.addPosFeat(key, value);		
	}
	
	void setLinkFeature(ConstOrderVal f) {
		this.setFeature("constOrder", f);
	}

	void setTagName(String newTagName) {
		symb.setLabel(newTagName);
	}
	
	void updateTagWithLinkInfo() {
		// Built from the current constLinks, so it reflects only the links added before this call.
		this.setFeature("catLink", getCatLink());
	}

	private String featuresToString() {
		if (symb.featIsEmpty() && symb.negFeatIsEmpty() && corefMap.isEmpty() &&
				negCorefMap.isEmpty()) {
			return "";
		}
		StringBuilder output = new StringBuilder();
		output.append("{");
		for (String f: symb.featKeys()) {
			output.append(f + "=" + valsToString(symb.getPosFeature(f)) + ",");
		}
		for (String f: symb.negFeatKeys()) {
			output.append(f + "!=" + valsToString(symb.getNegFeature(f)) + ",");
		}
		for (int f: corefMap.keySet()) {
			output.append(corefMap.get(f) + "=[" + f + "],");
		}
		for (int f: negCorefMap.keySet()) {
			output.append(negCorefMap.get(f) + "!=[" + f + "],");
		}
		
		// Removes the comma left after the last entry before closing the brace.
		output.deleteCharAt(output.length() - 1);
		output.append("}");
		return output.toString();
 	}

	private CatLinkVal getCatLink() {
		List<List<Symbol>> labels = new ArrayList<>();
		for (TLConstituent next: this.getConstLinks()) {
			// One inner list per linked target constituent, in the order TLConstComparator gives
			// constLinks.
			labels.add(next.getSymbols());
		}
		return new CatLinkVal(labels);
	}

	private String idLinksToString() {
		if (this.idLinks.isEmpty()) {
			return "";
		}
		
		StringBuilder output = new StringBuilder();
		output.append(":");
		for (int id: this.idLinks) {
			output.append(id + "_");
		}
		// Drops the trailing underscore, so idLinks {7,9} become :7_9 (in set iteration order).
		output.deleteCharAt(output.length() - 1);
		return output.toString();
	}

	private StringBuilder valsToString(List<Comparable<?>> vals) {
		StringBuilder b = new StringBuilder();
		Iterator<Comparable<?>> it = vals.iterator();
		while (it.hasNext()) {
			b.append(it.next());
			if (it.hasNext()) {
				b.append("|");
			}
		}
		return b;
	}
	


	/**
	 * Reads the form _label{key=val|val,key!=[n]}<id:link_link>; currentKey and isNeg carry the
	 * feature being read from readFeatures into parseValues, readCoref and fillMap.
	 */
	private class SLConstituentParser extends CharReader {

		private String currentKey;
		private boolean isNeg;
		private final String inputString;
		
		private SLConstituentParser(String inputString) {
			super(inputString);
			this.inputString = inputString;
		}

		
		
		private void addToLinks(String intStr) {
			idLinks.add(Integer.parseInt(intStr));
			
		}

		private void fillMap(String value) {
			if (isNeg) {
				symb.addNegFeat(currentKey, value);
			}
			else {
				symb.addPosFeat(currentKey, value);
			}	
		}

		private void parse() throws ResourcesParseException {
			try {
				//READ PREFIX
				symb.setTerminal(read('_'));
				//READ LABEL
				symb.setLabel(StringUtils.unescape(readPType()));
				//READ FEATS
				if (read('{')) {
					readFeatures();
				}
				//READ LINKS
				if (read('<')) {
					readAlignment();
				}
			} catch (IOException e) {
				// The exception is only printed; if it stops the alignment part from being read,
				// the constructor's id check still rejects the text.
				e.printStackTrace();
			}
			
		}

		private void parseValues() throws IOException, ResourcesParseException {
			
			boolean first = true;
			
			// A bracketed number right after = or != records a coreference number for currentKey
			// in the map chosen by isNeg.
			if (read('[')) {
				readCoref();
			}
			// values are separated by '|' up to the next ',' or '}'
			while (!(lookahead(',') || lookahead('}'))) {
				if (!first) {
					// Every value after the first must be preceded by '|', otherwise the whole
					// text is rejected.
					if (!this.read('|')) {
						throw new ResourcesParseException("Could not parse " + this.inputString);
					} 
				}
				fillMap(readVal());
				first = false;
			}
		}
		
		private void readAlignment() throws IOException, ResourcesParseException {
			try {
				// For <4:7_9> this reads 4 as id; the loop then adds 7 and 9 to idLinks.
				id = Integer.parseInt(readUntil(false, true, false, ':'));
				do {
					addToLinks(readUntil(false, false, false, "_>".toCharArray()));
				} while (!(read() == '>'));
			} catch (NumberFormatException e) {
				throw new ResourcesParseException("Could not parse " + this.inputString);
			}
			
		}


		private void readCoref() throws IOException, ResourcesParseException {
			try {
				(isNeg ? negCorefMap : corefMap)
					.put(Integer.parseInt(readUntil(false, true, false, ']')), this.currentKey);
			} catch (NumberFormatException e) {
				throw new ResourcesParseException("Could not parse " + this.inputString);
			}
		}

		private void readFeatures() throws IOException, ResourcesParseException {
			isNeg = false;
			do {
				currentKey = StringUtils.unescape( 
						readUntil(false, false, false, "=!".toCharArray()));
				// A '!' before '=' makes every value of this key a negative feature or negative
				// coreference.
				isNeg = read('!');
				if (!read('=')) {
					throw new ResourcesParseException(this.inputString + 
							" could not be parsed");
				}
				parseValues();
			} while (!(read() == '}'));
		}


		private String readPType() throws IOException {
			if (this.read('"')) {
				// A quoted label may contain '{' and '<', which otherwise end an unquoted label.
				return readUntil(false, true, true, '"');
			}
			else {
				return readUntil(false, false, false, "{<".toCharArray());
			}
		}


		private String readVal() throws IOException {
			String w;
			if (this.read('"')) {
				w = readUntil(false, true, true, '"');
			}
			else {
				w = readUntil(false, false, false, ",}|".toCharArray());
			}
			return StringUtils.unescape(w);
		}

	}
}
