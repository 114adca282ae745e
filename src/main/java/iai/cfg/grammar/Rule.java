/*
 * Represents a weighted rule as one symbol list, with the left-hand side at index 0 followed by
 * the right-hand symbols, together with a manager of coreference sets. unify checks a lookahead
 * against the symbol after the dot, passes the symbol at the dot to the manager, and wraps the
 * returned list in a new rule that shares the same manager and weight.
 */
package iai.cfg.grammar;

import iai.cfg.IRule;
import iai.cfg.UnificationFailedException;
import iai.utils.ComparisonChain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A rule class.
 * 
 */
public class Rule implements IRule<String, Rule, Symbol> {
    private final List<Symbol> all;
    private final CorefManager man;
    private final double weight;
    /**
     * Cached hash; 0 means not yet computed, so a hash that really is 0 is recomputed on every
     * call.
     */
    private int hashCode;

    public Rule(List<Symbol> all) {
        this(all, new HashSet<CorefSet>(), 0.0);
    }

    public Rule(List<Symbol> all, Set<CorefSet> corefs, double weight) {
        this(all, new CorefManager(corefs), weight);
    }

    private Rule(List<Symbol> all, CorefManager man, double weight) {
        // Rejects an empty list or a terminal first symbol, since index 0 is the left-hand side.
        // The list is copied, while the manager is kept as given.
        if (all.isEmpty() || all.get(0).isTerminal()) { throw new IllegalArgumentException(); }
        this.weight = weight;
        this.all = new ArrayList<Symbol>(all);
        this.man = man;
    }

    public int compareTo(Rule o) {
        return new ComparisonChain()
            .compareTo(weight, o.weight)
            .compareTo(all, o.all)
            .compareTo(man, o.man)
            .getResult();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final Rule other = (Rule) obj;
        if (all.equals(other.all) && man.equals(other.man)) return true;
        return false;
    }

    public Symbol getLHS() {
        return all.get(0);
    }

    /**
     * Right-hand index i maps to list index i + 1.
     */
    public Symbol getRHS(int i) {
        return all.get(i + 1);
    }

    public int getRHSCount() {
        return all.size() - 1;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public int hashCode() {
        if (hashCode != 0) return hashCode;

        final int prime = 1049;
        hashCode = 1567;
        hashCode = prime * hashCode + all.hashCode();
        hashCode = prime * hashCode + man.hashCode();

        return hashCode;
    }

    @Override
    public String toString() {
        return toString(-1);
    }

    /**
     * Puts a dot marker before right-hand symbol dot; -1, or any index outside the right-hand
     * side, prints no marker. With two right-hand symbols and dot 1, the marker sits between them.
     */
    public String toString(int dot) {
        final StringBuilder b = new StringBuilder(writeConstituent(0) + " ->");
        for (int i = 0; i < getRHSCount(); i++) {
            b.append((i == dot) ? " . " : " ");
            b.append(writeConstituent(i + 1));
        }
        return b.toString();
    }

    /**
     * Unifies a rule with the given constituent and through it with the rule
     * parts before it.
     * <p/>
     * In addition, it can be specified whether a following rule part is allowed
     * to fit into the constituent unified with.
     * 
     */
    public Rule unify(int dot, Symbol s, Set<String> lookahead) throws UnificationFailedException {
        // Looks ahead at right-hand symbol dot + 1, the one after the symbol being unified; past
        // the last symbol, or with a null lookahead, the check passes. For S -> NP VP and dot 0,
        // the lookahead must contain VP.
        if (!check(lookahead, dot +1)) {
            throw new UnificationFailedException();
        }
        // In list indexing, dot + 1 is right-hand symbol dot, the one s is unified with.
        return new Rule(man.unify(s, all, dot + 1), man, getWeight());
    }

    boolean rhsStartsWith(Set<String> lookahead) {
        return check(lookahead, 0);
    }

    private boolean check(Set<String> lookahead, int i) {
        if (lookahead == null) { return true; }
        if (i >= getRHSCount()) { return true; }
        return lookahead.contains(getRHS(i).getLabel());
    }

    // private helper functions

    private String writeConstituent(int constituent) {
        // Each symbol is printed with the manager and its list index.
        return all.get(constituent).toString(man, constituent);
    }
}
