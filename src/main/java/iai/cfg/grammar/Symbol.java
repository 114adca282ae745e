package iai.cfg.grammar;

import iai.cfg.ISymbol;
import iai.utils.ComparisonChain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Immutable.
 */
public class Symbol implements ISymbol<String>, Comparable<Symbol> {

	/**
	 * Joins the elements' toString values with '|', e.g. [a, b, c] gives "a|b|c"; an empty list
	 * gives "".
	 */
	public static String writeSymbols(List<?> syms) {
		StringBuilder s = new StringBuilder();
		for (Iterator<?> it = syms.iterator(); it.hasNext();) {
			s.append(it.next().toString());
			if (it.hasNext()) {
				s.append('|');
			}
		}
		return s.toString();
	}

	// Currently returns the input string unchanged.
	private static String getCached(String x) {
		return x;
	}

	// the label of this symbol
	private final String label;
	// whether this symbol is a terminal symbol or a nonterminal symbol
	private final boolean isTerminal;
	// the feature structure, when applicable.
	private final FeatureStruc struc;

	/**
	 * Creates a new symbol with an empty feature structure.
	 * 
	 * @param isTerminal
	 *            whether this symbol is a terminal symbol or a nonterminal
	 *            symbol.
	 * @param label
	 *            the label string of the tag in the grammar file.
	 */
	public Symbol(boolean isTerminal, String label) {
		this(isTerminal, label, new HashMap<String, List<Comparable<?>>>(),
				new HashMap<String, List<Comparable<?>>>());
	}

	/**
	 * Creates a new symbol.
	 * 
	 * @param isTerminal
	 *            whether this symbol is a terminal symbol or a nonterminal
	 *            symbol.
	 * @param label
	 *            the label string of the tag in the grammar file.
	 * @param posFeatures
	 *            the positive features. An empty map indicates no
	 *            positive features.
	 * @param negFeatures
	 *            the negated features.
	 */
	public Symbol(boolean isTerminal, String label,
			Map<String, List<Comparable<?>>> posFeatures,
			Map<String, List<Comparable<?>>> negFeatures) {
		this(isTerminal, getCached(label), new FeatureStruc(posFeatures,
				negFeatures));
	}

	/**
	 * Main constructor.
	 */
	Symbol(boolean isTerminal, String label, FeatureStruc struc) {
		// Only the label is checked for null; a null struc is stored as given and fails later in
		// equals, hashCode and the attribute getters.
		if (label == null) {
			throw new NullPointerException();
		}
		this.isTerminal = isTerminal;
		this.label = label;
		this.struc = struc;
	}

	/**
	 * The copy shares this symbol's FeatureStruc and changes only the label.
	 */
	public Symbol clone(String newLabel) {
		return new Symbol(isTerminal(), newLabel, getStruc());
	}

	/**
	 * Builds a symbol with the same label and values, except that newAttr gets newVal as its
	 * positive value.
	 */
	public Symbol clone(String newAttr, List<Comparable<?>> newVal) {
		HashMap<String, List<Comparable<?>>> newPosVals =
				new HashMap<String, List<Comparable<?>>>();
		HashMap<String, List<Comparable<?>>> newNegVals =
				new HashMap<String, List<Comparable<?>>>();
		for (String attr : getStruc().getAttrs()) {
			for (boolean pos : new boolean[] { true, false }) {

				Collection<Comparable<?>> vals =
						pos ? getStruc().getPosVals(attr)
								: getStruc().getNegVals(attr);

				// An attribute may carry values on only one side; null means none on that side, so
				// nothing is copied for it.
				if (vals != null) {
					(pos ? newPosVals : newNegVals).put(attr,
							new ArrayList<Comparable<?>>(vals));
				}

			}
		}
		// Replaces any earlier positive value of newAttr; negative values for newAttr are kept.
		newPosVals.put(newAttr, newVal);
		return new Symbol(isTerminal(), getLabel(), newPosVals, newNegVals);
	}

	@Override
	public int compareTo(Symbol o) {
		// Compares the same three fields as equals, in the order terminal flag, label, feature
		// structure.
		return new ComparisonChain().compareTo(isTerminal, o.isTerminal)
				.compareTo(label, o.label).compareTo(struc, o.struc)
				.getResult();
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
		Symbol other = (Symbol) obj;
		if (isTerminal != other.isTerminal || !label.equals(other.label)
				|| !struc.equals(other.struc)) {
			return false;
		}
		return true;
	}

	public Collection<String> getAttrs() {
		return struc.getAttrs();
	}

	@Override
	public String getLabel() {
		return label;
	}

	public Object getVal(String attr) throws IllegalStateException {
		return struc.getVal(attr);
	}

	public Collection<Comparable<?>> getVals(String attr) {
		return struc.getValSet(attr);
	}

	@Override
	public int hashCode() {
		final int prime = 1187;
		int result = 197;
		result = prime * result + (isTerminal ? 2029 : 1979);
		result = prime * result + label.hashCode();
		// Uses the same fields as equals, so equal symbols hash alike.
		result = prime * result + struc.hashCode();
		return result;
	}

	public boolean hasVal(String attr) {
		return struc.hasVal(attr);
	}

	@Override
	public boolean isEmpty() {
		// Only the label decides emptiness; a symbol with an empty label but with features still
		// counts as empty.
		return label.isEmpty();
	}

	@Override
	public boolean isTerminal() {
		return isTerminal;
	}

	@Override
	public String toString() {
		return toString(null, -1);
	}

	FeatureStruc getStruc() {
		return struc;
	}

	/**
	 * Terminals get a "_" prefix and attributes are listed in sorted order, e.g. "NP" with
	 * num=sg/pl and negated case=gen prints "NP{case!=gen,num=sg/pl}".
	 */
	String toString(CorefManager env, int i) {
		Collection<String> attrs = getAttrs(env, i);
		StringBuilder builder = new StringBuilder((isTerminal() ? "_" : "")
				+ getLabel());
		if (!attrs.isEmpty()) {
			builder.append("{");
			boolean firstattr = true;
			for (String attr : attrs) {
				firstattr = writeAttr(env, i, firstattr, builder, attr, true);
				// For each attribute the positive part is written before the negated part.
				firstattr = writeAttr(env, i, firstattr, builder, attr, false);
			}
			builder.append("}");
		}
		return builder.toString();
	}

	private Collection<String> getAttrs(CorefManager env, int i) {
		// A TreeSet sorts the attributes and merges those from the structure with those from env.
		Collection<String> attrs = new TreeSet<String>();
		attrs.addAll(getStruc().getAttrs());
		if (env != null) {
			attrs.addAll(env.getAttrs(i));
		}
		return attrs;
	}

	private boolean writeAttr(CorefManager env, int i, boolean first,
			StringBuilder builder, String attr, boolean pos) {
		Collection<Comparable<?>> vals =
				pos ? getStruc().getPosVals(attr) : getStruc().getNegVals(attr);
		int id =
				env == null ? -1 : pos ? env.getPosId(i, attr) : env.getNegId(
						i, attr);
		// Nothing to write: return first unchanged so that no comma is added.
		if (id < 0 && vals == null) {
			return first;
		}
		if (!first) {
			builder.append(",");
		}
		builder.append(attr + (pos ? "" : "!") + "=");
		if (id >= 0) {
			// A coreference id is printed before the values, e.g. "num=[2]sg".
			builder.append("[" + id + "]");
		}
		if (vals != null) {
			// first is reused here to separate the values with '/'.
			first = true;
			for (Object val : vals) {
				if (!first)
					builder.append('/');
				first = false;
				builder.append(val);
			}
			return false;
		}
		return false;
	}

}
