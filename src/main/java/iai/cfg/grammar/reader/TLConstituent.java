/*
 * Holds one target-side constituent of a grammar rule: an ordered list of symbols with an
 * alignment id and idLinks. The parsing constructor runs the inner TLSymbolParser, which reads
 * text such as _|A{freq=3}|B<2:5> into the symbols, id and idLinks of the enclosing object. It
 * rejects text without an alignment part. The copy constructor builds a new ModifiableSymbol for
 * each symbol, while the collection constructor adds the given symbols as they are. getSymbols
 * converts the list into Symbol values, for example for SLConstituent's catLink feature.
 */
package iai.cfg.grammar.reader;

import iai.cfg.grammar.ModifiableSymbol;
import iai.cfg.grammar.Symbol;
import iai.resources.ResourcesParseException;
import iai.utils.CharReader;
import iai.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TLConstituent implements Cloneable {
	
	/**
	 * Package-private so TLRule can read and replace the symbols in place.
	 */
	final List<ModifiableSymbol> symbols = new ArrayList<>();
	private final Set<Integer> idLinks = new HashSet<>();
	final int ruleNumber;
	final int posInRule;
	/**
	 * Stays -1 until an alignment part is parsed; the parsing constructor rejects a negative id.
	 */
	int id = -1;
	
	private static List<ModifiableSymbol> clone(List<ModifiableSymbol> symbols) {
		List<ModifiableSymbol> output = new ArrayList<>();
		for (ModifiableSymbol sym: symbols) {
			output.add(new ModifiableSymbol(sym));
		}
		return output;
	}

	
	TLConstituent(int id, Collection<ModifiableSymbol> symbols, int ruleNumber, int posInRule, Set<Integer> idLinks) {
		this.id = id;
		this.symbols.addAll(symbols);
		this.ruleNumber = ruleNumber;
		this.posInRule = posInRule;
		this.idLinks.addAll(idLinks);
	}
	
	TLConstituent(String phraseType, int ruleNumber, int posInRule) throws ResourcesParseException {
		this.ruleNumber = ruleNumber;
		this.posInRule = posInRule;
		TLSymbolParser parser = new TLSymbolParser(phraseType);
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
	
	//CLONE-CONSTRUCTOR
	TLConstituent(TLConstituent clone) {
		// The static clone gives the copy its own symbol objects, so TLRule.setSymbols or
		// setSourceTags on the copy leave the original's symbols untouched.
		this(clone.id, clone(clone.symbols), clone.ruleNumber, clone.posInRule, clone.idLinks);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TLConstituent other = (TLConstituent) obj;
		// idLinks are not compared, and hashCode leaves them out too, so the two stay consistent.
		if ((id != other.id) || (posInRule != other.posInRule) || (ruleNumber != other.ruleNumber) 
				|| !symbols.equals(other.symbols)) { 
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		//CHECKSTYLE:OFF
		int prime = 449;
		int result = 1787;
		result = prime * result + id;
		result = prime * result + posInRule;
		result = prime * result + ruleNumber;
		result = prime * result + symbols.hashCode();
		return result;
		//CHECKSTYLE:ON
	}

	public String toString() {
		return Symbol.writeSymbols(symbols) + "<" + this.getId() + idLinksToString() + 
				">";
	}
	
	int getId() {
		return id;
	}
	
	int getRuleNumber() {
		return ruleNumber;
	}

	List<Symbol> getSymbols() {
		List<Symbol> output = new ArrayList<>();
		for (ModifiableSymbol sym: symbols) {
			output.add(sym.toSymbol());
		}
		return output;
	}

	boolean isEmpty() {
		// A constituent with no symbols is empty; TLRule.isEmptyRule checks this on position 1.
		if (symbols.size() == 0) {
			return true;
		}
		else {
			return false;
		}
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
		output.deleteCharAt(output.length() - 1);
		return output.toString();
	}
	
	private class TLSymbolParser extends CharReader {

		private final String inputString;
		private boolean isTerminal;
		

		private TLSymbolParser(String inputString) {
			super(inputString);
			this.inputString = inputString;
		}
		
		private void addToLinks(String intStr) {
			idLinks.add(Integer.parseInt(intStr));
		}

		private void parse() throws ResourcesParseException {
			try {
				//READ PREFIX
				this.isTerminal = read('_');
	
				//skip leading separator
				read('|');
	
				//parse Symbols
				while(!read('<')) {
					// Reads symbols until read('<') succeeds, consuming the '<' that opens the
					// alignment part.
					readSymbol();
				}
				
				readAlignment();				
			} catch (IOException e) {
				// Read errors are turned into ResourcesParseException here, so the caller sees a
				// parse error.
				throw new ResourcesParseException("Could not parse " + this.inputString);
			}
		}
		
		private void readAlignment() throws IOException, ResourcesParseException {
			try {
				id = Integer.parseInt(readUntil(false, true, false, ':'));
				do {
					// Same <id:link_link> format as on the source side; read() consumes '_' to
					// continue or '>' to stop.
					addToLinks(readUntil(false, false, false, "_>".toCharArray()));
				} while (!(read() == '>'));
			} catch (NumberFormatException e) {
				throw new ResourcesParseException("Could not parse " + this.inputString);
			}
		}

		private void readFeatures(ModifiableSymbol sym) throws IOException {
			do {
				String key = StringUtils.unescape(readUntil(false, true, false, '='));
				String value = StringUtils.unescape((this.read('"')) ? 
						(readUntil(false, true, true, '"')) :
							(readUntil(false, false, false, ",}".toCharArray())));
				// A freq value is stored as an Integer, which TLRule.getFreq casts back; a
				// non-numeric freq throws NumberFormatException, which parse does not catch.
				sym.addPosFeat(key, (key.equals("freq")) ? Integer.parseInt(value) : value);
				// The comma between features is optional; the loop ends once '}' is read.
				this.read(',');
			} while (!this.read('}'));
		}
		
		private void readSymbol() throws IOException, ResourcesParseException {
			// The terminal flag is read once at the start and applies to every symbol of the
			// constituent.
			ModifiableSymbol sym = new ModifiableSymbol(isTerminal, 
					StringUtils.unescape((this.read('"')) ? 
							(readUntil(false, true, true, '"')) : 
								(readUntil(false, false, false, "{|<".toCharArray()))));
			if (this.read('{')) {
				readFeatures(sym);
			}
			// The '|' separator is optional, so the last symbol before '<' needs none.
			this.read('|');
			symbols.add(sym);
		}
	}

	
}
