package iai.cfg.grammar;

import iai.cfg.UnificationFailedException;
import iai.utils.ComparisonChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unifies a symbol with one of a list of symbols and propagates the resulting feature values
 * to all coreferenced constituents, producing a new list of symbols in which only the modified
 * feature structures are cloned.
 */
class CorefManager implements Comparable<CorefManager>
{
	/**
	 * A map key pairing a constituent index with an attribute path. Equality, hash and order all
	 * use both fields.
	 */
	private static class ConstAttr implements Comparable<ConstAttr>
	{
		private final String attr;
		final private int constituent;

		private ConstAttr(int constituent, String attr)
		{
			this.attr = attr;
			this.constituent = constituent;
		}

		@Override
		public int compareTo(ConstAttr o)
		{
			// Orders by constituent first, then by attribute.
			return new ComparisonChain(). compareTo(Integer.valueOf(this.constituent), Integer.valueOf(o.constituent))
										 . compareTo(this.attr, o.attr)
										 .getResult();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ConstAttr other = (ConstAttr) obj;
			if (this.constituent == other.constituent && this.attr.equals(other.attr))
				return true;
			return false;
		}

		@Override
		public int hashCode()
		{
			final int prime = 1109;
			int result = 1039;
			result = prime * result
				+ this.constituent;
			result = prime * result
				+ this.attr.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return new StringBuilder("[").append(this.constituent).append(",")
				.append(this.attr)
				.append("]")
				.toString();
		}
	}

	// pos and neg coref sets - keys are (constituent, attribute) pairs, where constituents are
	// positions in the list of symbols starting from 0. Values are CorefSets
	private final Map<ConstAttr, CorefSet> posConst2corefs = new HashMap<ConstAttr, CorefSet>(), negConst2corefs = new HashMap<ConstAttr, CorefSet>();

	/**
	 * Set anew by each unify call. The cache below shares this per-call state, so one instance
	 * must not run two unify calls at once.
	 */
	private List<Symbol> inputSymbols;

	// cloned feature structures, populated only at the positions that have been modified
	private FeatureStruc[] clonedStrucCache;

	/**
	 * Builds a map between constituents and coreference sets. Constituents denote positions in
	 * the list of symbols passed to {@link CorefManager#unify}.
	 */
	CorefManager(final Set<CorefSet> corefs)
	{
		// Ids are numbered 0, 1, 2… over the non-empty sets in the iteration order of corefs.
		// Empty sets get no id and no map entries.
		int id = 0;
		for (CorefSet coref : corefs)
		{
			if (!coref.isEmpty())
			{
				String path = coref.getKey();
				// Mutates the passed CorefSet, so a set shared with another manager takes the id
				// assigned last.
				coref.setId(id++);
				for (int constituent : coref.getPositives())
					this.posConst2corefs.put(new ConstAttr(constituent, path), coref);
				for (int constituent : coref.getNegatives())
					this.negConst2corefs.put(new ConstAttr(constituent, path), coref);
			}
		}
	}

	@Override
	public int compareTo(CorefManager o)
	{
		return new ComparisonChain().compareTo(this.posConst2corefs, o.posConst2corefs)
			.compareTo(this.negConst2corefs, o.negConst2corefs)
			.getResult();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CorefManager other = (CorefManager) obj;
		if (this.posConst2corefs.equals(other.posConst2corefs)
			&& this.negConst2corefs.equals(other.negConst2corefs)) return true;
		return false;
	}

	@Override
	public int hashCode()
	{
		final int prime = 557;
		int result = 139;
		result = prime * result
			+ this.posConst2corefs.hashCode();
		result = prime * result
			+ this.negConst2corefs.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		for (ConstAttr constattr : this.posConst2corefs.keySet())
			b.append(new StringBuilder("[").append(constattr.constituent).append(",")
				.append(constattr.attr)
				.append("]=")
				.append(this.posConst2corefs.get(constattr).toString())
				.toString());
		for (ConstAttr constattr : this.negConst2corefs.keySet())
			b.append(new StringBuilder("[").append(constattr.constituent).append(",")
				.append(constattr.attr)
				.append("]=")
				.append(this.negConst2corefs.get(constattr).toString())
				.toString());
		return b.toString();
	}

	/**
	 * Retrieves the set of attributes that map (both positively and negatively) for a given
	 * constituent, or returns the empty set if no map exists.
	 *
	 * @param constituent the constituent pos
	 * @return the appropriate set.
	 */
	Set<String> getAttrs(final int constituent)
	{
		final HashSet<String> output = new HashSet<String>();

		// Collects attributes from both maps; an attribute in both appears once.
		for (final Set<ConstAttr> set : new Set[] { this.posConst2corefs.keySet(), this.negConst2corefs.keySet() })
			for (final ConstAttr attr : set)
				if (attr.constituent == constituent)
					output.add(attr.attr);

		return output;
	}

	/**
	 * Retrieves the id correspondent to a certain negative coref set.
	 *
	 * @param constituent the constituent index mapped in the coref set
	 * @param attr the attr (key) mapped in the coref set
	 * @return the appropriate id, or <code>-1</code> if there is none
	 */
	int getNegId(final int constituent, final String attr)
	{
		return getId(false, constituent, attr);
	}

	/**
	 * Retrieves the id correspondent to a certain positive coref set.
	 *
	 * @param constituent the constituent index mapped in the coref set
	 * @param attr the attr (key) mapped in the coref set
	 * @return the appropriate id, or <code>-1</code> if there is none
	 */
	int getPosId(final int constituent, final String attr)
	{
		return getId(true, constituent, attr);
	}

	/**
	 * Unifies a symbol with a constituent of the supplied list of symbols, returning a new list
	 * of symbols. Neither "symbols" nor "sym" are modified; feature structures are cloned only
	 * when they need to change.
	 *
	 * @param sym the symbol to unify
	 * @param symbols the list of symbols to unify sym with.
	 * @param constituent the position in the list of symbols that sym is unified with.
	 * @return a new list of symbols
	 * @throws UnificationFailedException if unification failed
	 */
	List<Symbol> unify(final Symbol sym, final List<Symbol> symbols, final int constituent)
		throws UnificationFailedException
	{
		// Cache length matches symbols, so every constituent index used must be below
		// symbols.size().
		this.inputSymbols = symbols;
		this.clonedStrucCache = new FeatureStruc[symbols.size()];

		final FeatureStruc yourStruc = sym.getStruc();

		// Each attribute of sym is unified at the target constituent in positive mode.
		for (final String attr : yourStruc)
			this.unify(true, constituent, attr, yourStruc);

		return makeOutputSymbols();
	}

	private Set<Integer> getCorefs(final boolean forPos, final boolean posCorefs,
		final int constituent, final String attr)
	{
		final CorefSet set = (forPos ? this.posConst2corefs
			: this.negConst2corefs).get(new ConstAttr(constituent, attr));

		if (set == null)
			return Collections.emptySet();

		return posCorefs ? set.getPositives() : set.getNegatives();
	}

	private int getId(final boolean forPos, final int constituent, final String attr)
	{
		final CorefSet s = (forPos ? this.posConst2corefs : this.negConst2corefs).get(new ConstAttr(
			constituent, attr));

		// -1 marks a (constituent, attr) pair that is in no coref set of this kind.
		return s == null ? -1 : s.getId();
	}

	private Set<Integer> getNegCorefs(final int constituent, final String attr)
	{
		final Set<Integer> set = new HashSet<Integer>();

		// A constituent's negative corefs are the negatives of the set it is positive in, plus the
		// positives of the set it is negative in.
		set.addAll(getCorefs(true, false, constituent, attr)); // posToNegcoref
		set.addAll(getCorefs(false, true, constituent, attr)); // negToNegcoref

		return set;
	}

	private Set<Integer> getPosCorefs(final int constituent, final String attr)
	{
		final Set<Integer> set = new HashSet<Integer>();

		set.addAll(getCorefs(true, true, constituent, attr)); // posToPoscoref
		// The constituent itself is included so that its own structure also receives the new
		// values.
		set.add(constituent);

		return set;
	}

	/**
	 * Retrieves the {@link FeatureStruc} at the given index in the list of input symbols. A
	 * structure is cloned only when it needs to be modified.
	 *
	 * @param clone whether to clone the structure and cache the clone if no cached clone exists
	 * in {@link CorefManager#clonedStrucCache}
	 * @param constituent the constituent we wish to query
	 * @return the appropriate {@link FeatureStruc}
	 */
	private FeatureStruc getStruc(final boolean clone, final int constituent)
	{
		// A cached clone is returned even when clone is false, so later reads see earlier
		// modifications.
		if (this.clonedStrucCache[constituent] != null)
			return this.clonedStrucCache[constituent];

		FeatureStruc struc = this.inputSymbols.get(constituent).getStruc();

		if (clone)
		{
			// At most one clone per constituent per unify call. Input symbols keep their original
			// structures.
			struc = struc.clone();
			this.clonedStrucCache[constituent] = struc;
		}

		return struc;
	}

	private List<Symbol> makeOutputSymbols()
	{
		final List<Symbol> output = new ArrayList<Symbol>();

		for (int i = 0; i < this.inputSymbols.size(); i++)
		{
			final Symbol sym = this.inputSymbols.get(i);

			// Unmodified symbols are reused as they are; modified ones are rebuilt around their
			// cloned structure.
			if (this.clonedStrucCache[i] == null)
				output.add(sym);
			else
				output.add(new Symbol(sym.isTerminal(), sym.getLabel(),
					this.clonedStrucCache[i]));
		}

		return output;
	}

	/**
	 * Unifies a given FeatureStruc with the FeatureStruc located at a certain constituent for
	 * the given attribute. If the values change, they are set on all positively coreferenced
	 * constituents, and the negatively coreferenced constituents are unified in turn.
	 *
	 * @param pos the unification mode passed to {@link FeatureStruc#unify}
	 * @param constituent the constituent identifying this FeatureStruc
	 * @param attr the attribute that is unified
	 * @param struc the other FeatureStruc used in this unification
	 * @throws UnificationFailedException if unification failed
	 */
	private void unify(final boolean pos, final int constituent, final String attr,
		final FeatureStruc struc) throws UnificationFailedException
	{
		final FeatureStruc.Values<?> vals = getStruc(false, constituent).unify(pos, struc, attr);

		// Nothing changed, so nothing is propagated. This check is also what ends the recursion
		// through negative corefs.
		if (vals.equals(getStruc(false, constituent).getVals(attr))) return;

		final Set<Integer> set = getPosCorefs(constituent, attr);

		// All positive corefs get the values before any negative propagation, so every negative
		// unification sees the final values.
		for (final int posConst : set)
			getStruc(true, posConst).setVals(attr, vals);

		for (final int posConst : set)
			for (final int negConst : getNegCorefs(posConst, attr))
				unify(false, negConst, attr, getStruc(false, posConst));
	}
}
