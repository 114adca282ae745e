/*
 * Builds a symbol step by step from a label, a terminal flag, and positive and negative feature
 * lists keyed by feature name, which toSymbol hands to a new Symbol. Features are added one value
 * at a time, and each key's list grows in insertion order and keeps duplicates.
 */
package iai.cfg.grammar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A modifiable symbol class.
 * <h3>Use</h3> Analogous to the {@link Symbol} class, except that it can be
 * altered.
 * 
 */
public class ModifiableSymbol {
    private String label = "";
    private boolean isTerminal;
    /**
     * Only this positive map counts for featIsEmpty and featKeys; negative features have their own
     * accessors.
     */
    private final Map<String, List<Comparable<?>>> posFeatures = new HashMap<String, List<Comparable<?>>>();
    private final Map<String, List<Comparable<?>>> negFeatures = new HashMap<String, List<Comparable<?>>>();

    public ModifiableSymbol() {
        // do nothing
    }

    public ModifiableSymbol(boolean isTerminal, String label) {
        this.isTerminal = isTerminal;
        this.label = label;
    }

    /**
     * Copies the maps but not the lists inside them, so adding a value under a key taken from sym
     * also changes the list in sym.
     */
    public ModifiableSymbol(ModifiableSymbol sym) {
        isTerminal = sym.isTerminal;
        label = sym.label;
        posFeatures.putAll(sym.posFeatures);
        negFeatures.putAll(sym.negFeatures);
    }

    public void addNegFeat(String key, Comparable<?> obj) {
        addFeat(key, obj, false);
    }

    public void addPosFeat(String key, Comparable<?> obj) {
        addFeat(key, obj, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final ModifiableSymbol other = (ModifiableSymbol) obj;
        if (isTerminal == other.isTerminal &&
            label.equals(other.label) &&
            posFeatures.equals(other.posFeatures) &&
            negFeatures.equals(other.negFeatures)
        ) {
            return true;
        }
        return false;
    }

    public boolean featIsEmpty() {
        return posFeatures.isEmpty();
    }

    /**
     * Returns the live key set of the positive map, so later additions show up in it.
     */
    public Set<String> featKeys() {
        return posFeatures.keySet();
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns null for an unknown feature name.
     */
    public List<Comparable<?>> getNegFeature(String f) {
        return negFeatures.get(f);
    }

    public List<Comparable<?>> getPosFeature(String f) {
        return posFeatures.get(f);
    }

    @Override
    public int hashCode() {
        final int prime = 499;
        int result = 1699;
        // Distinct constants for the two flag values keep terminal and non-terminal symbols with
        // the same label apart.
        result = prime * result + (isTerminal ? 2593 : 311);
        result = prime * result + label.hashCode();
        result = prime * result + negFeatures.hashCode();
        result = prime * result + posFeatures.hashCode();
        return result;
    }

    public boolean isTerminal() {
        return isTerminal;
    }

    public boolean negFeatIsEmpty() {
        return negFeatures.isEmpty();
    }

    public Set<String> negFeatKeys() {
        return negFeatures.keySet();
    }

    /**
     * Rejects null, as equals and hashCode call methods on the label.
     */
    public void setLabel(String label) {
        if (label == null) { throw new NullPointerException(); }
        this.label = label;
    }

    public void setTerminal(boolean term) {
        isTerminal = term;
    }

    /**
     * Builds a new Symbol on each call and uses its text.
     */
    @Override
    public String toString() {
        return toSymbol().toString();
    }

    public Symbol toSymbol() {
        return new Symbol(isTerminal, label, posFeatures, negFeatures);
    }

    // feature functions

    private void addFeat(String key, Comparable<?> obj, boolean pos) {
        // Creates the list on the first value for a key; later values are appended, duplicates
        // included.
        if (!getFeatures(pos).containsKey(key)) {
            getFeatures(pos).put(key, new ArrayList<Comparable<?>>());
        }
        getFeatures(pos).get(key).add(obj);
    }

    private Map<String, List<Comparable<?>>> getFeatures(boolean pos) {
        return pos ? posFeatures : negFeatures;
    }
}
