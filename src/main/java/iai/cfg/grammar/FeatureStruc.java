/*
 * Holds a feature structure as a map from attribute name to a pair of value sets: the positive
 * values an attribute may take and the negative values it must not take. The package-level
 * constructor turns two maps of value lists into sets, merging both kinds under one Values object
 * when an attribute appears in both. unify works on a copy of this structure's Values for one
 * attribute, applies positive or negative unification from the other structure, and returns the
 * result without storing it. A null set means no constraint of that kind, while an empty positive
 * set means unification failed.
 */
package iai.cfg.grammar;

import iai.cfg.UnificationFailedException;
import iai.utils.ComparisonChain;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A feature structure class.
 * <h3>Use</h3>
 * Features can have several values each. An attribute can hold positive and
 * negative values. Negative values are removed from the positive ones; an
 * attribute whose positive values become empty fails to unify.
 * 
 */
class FeatureStruc
    implements Cloneable, Iterable<String>, Comparable<FeatureStruc> {
    /**
     * This class holds the positive and negative values of one feature.
     * 
     * @param <E>
     *            type of values
     */
    static class Values<E extends Comparable<E>>
        implements Comparable<Values<E>> {
        /**
         * Null means the attribute has no positive constraint; a non-null empty set is treated as
         * a failure by check.
         */
        private Set<E> posVals;
        /**
         * Null means no negative values; these values are removed from posVals whenever
         * checkPosNeg runs.
         */
        private Set<E> negVals;

        private Values() {
            // do nothing
        }

        /**
         * Copies each non-null collection into a fresh HashSet, so later unification on this
         * object does not change the caller's sets; a null argument leaves that set null.
         */
        private Values(Collection<E> posVals, Collection<E> negVals) {
            if (posVals != null) {
                this.posVals = new HashSet<E>(posVals);
            }
            if (negVals != null) {
                this.negVals = new HashSet<E>(negVals);
            }
        }

        @SuppressWarnings("unchecked")
        public int compareTo(Values<E> o) {
            return new ComparisonChain().compareTo(posVals, o.posVals).compareTo(
                negVals, o.negVals).getResult();
        }

        @SuppressWarnings("unchecked")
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
            final Values other = (Values) obj;
            if (negVals == null) {
                if (other.negVals != null) {
                    return false;
                }
            } else if (!negVals.equals(other.negVals)) {
                return false;
            }
            if (posVals == null) {
                if (other.posVals != null) {
                    return false;
                }
            } else if (!posVals.equals(other.posVals)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 197;
            int result = 1279;
            result = prime * result + (negVals == null ? 0 : negVals.hashCode());
            result = prime * result + (posVals == null ? 0 : posVals.hashCode());
            return result;
        }

        /**
         * Prints positive values after a plus and negative ones after a minus, omitting a part
         * whose set is null, so a Values with no constraints prints as an empty string.
         */
        @Override
        public String toString() {
            return (posVals == null ? "" : "+" + posVals) +
                    (negVals == null ? "" : "-" + negVals);
        }

        /**
         * Fails only when a positive set exists and is empty, that is, when every allowed value
         * has been excluded.
         */
        private void check() throws UnificationFailedException {
            if (posVals != null && posVals.isEmpty()) {
                throw new UnificationFailedException();
            }
        }

        /**
         * Drops each negative value from the positive set, then checks it; +{sg, pl} with -{sg}
         * becomes +{pl}, while +{sg} with -{sg} becomes empty and throws. With posVals null
         * nothing happens, so negative values alone never fail here.
         */
        private void checkPosNeg() throws UnificationFailedException {
            if (posVals == null) {
                return;
            }
            if (negVals != null) {
                for (final E val : negVals) {
                    if (posVals.contains(val)) {
                        posVals.remove(val);
                    }
                }
            }
            check();
        }

        // negate another feature's values
        private void negUnify(Values<E> other) throws UnificationFailedException {
            // The other side has no positive values, so there is nothing to negate.
            if (other.posVals == null) {
                return;
            }
            // Only a single positive value is turned into a negative one; with two or more, no
            // negative value is added. Mine +{sg, pl} against other +{sg} gains -{sg} and keeps
            // +{pl}, while mine +{sg} against +{sg} throws.
            if (other.posVals.size() == 1) {
                if (negVals == null) {
                    negVals = new HashSet<E>(other.posVals);
                } else {
                    negVals.addAll(other.posVals);
                }
                checkPosNeg();
            }
            if (posVals == null) {
                return;
            }
            // Fails when both positive sets hold the same values, such as +{sg, pl} against +{sg,
            // pl}, which the single-value branch above does not reach.
            if (posVals.containsAll(other.posVals) &&
                other.posVals.containsAll(posVals)) {
                // a feature did unify with its negation
                throw new UnificationFailedException();
            }
        }

        // positive unification of two attributes
        private void posUnify(Values<E> other) throws UnificationFailedException {
            // Positive sets intersect: a null own set adopts a copy of the other's, otherwise
            // retainAll keeps only shared values, so +{sg, pl} with +{pl} gives +{pl}.
            if (other.posVals != null) {
                if (posVals == null) {
                    posVals = new HashSet<E>(other.posVals);
                } else {
                    posVals.retainAll(other.posVals);
                }
            }
            // Negative sets are combined by union, so every exclusion from either side still
            // holds.
            if (other.negVals != null) {
                if (negVals == null) {
                    negVals = new HashSet<E>(other.negVals);
                } else {
                    negVals.addAll(other.negVals);
                }
            }
            // Applies the merged negatives to the merged positives; +{sg} with +{pl} already has
            // an empty intersection here, and check throws.
            checkPosNeg();
        }
    }

    /**
     * Maps each attribute name to its Values; the Values objects may be shared with structures
     * made by clone.
     */
    private final Map<String, Values<?>> struc;

    /**
     * Duplicates in a value list collapse when copied into a set. An attribute found only in
     * negFeatures gets a Values whose posVals stays null.
     */
    FeatureStruc(Map<String, List<Comparable<?>>> features,
                 Map<String, List<Comparable<?>>> negFeatures) {
        this.struc = new HashMap<String, Values<?>>();
        for (final String nextPos : features.keySet()) {
            final Values vals = new Values();
            vals.posVals = new HashSet<Comparable<?>>(features.get(nextPos));
            struc.put(nextPos, vals);
        }
        for (final String nextNeg : negFeatures.keySet()) {
            // Reuses the Values built in the first loop, so an attribute listed in both maps keeps
            // both sets.
            final Values vals = struc.containsKey(nextNeg) ?
                struc.get(nextNeg) : new Values();
            vals.negVals = new HashSet<Comparable<?>>(negFeatures.get(nextNeg));
            struc.put(nextNeg, vals);
        }
    }

    /**
     * Copies only the map; the Values objects inside are the same instances as in the source.
     */
    private FeatureStruc(Map<String, Values<?>> struc) {
        this.struc = new HashMap<String, Values<?>>(struc);
    }

    /**
     * The clone has its own map, so setVals on it does not affect this structure, but the Values
     * entries are shared.
     */
    @SuppressWarnings("unchecked")
    @Override
    public FeatureStruc clone() {
        return new FeatureStruc(struc);
    }

    @SuppressWarnings("unchecked")
    public int compareTo(FeatureStruc o) {
        return new ComparisonChain().compareTo((Map) struc, (Map) o.struc).getResult();
    }

    @SuppressWarnings("unchecked")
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
        return struc.equals((
            (FeatureStruc) obj).struc);
    }

    @Override
    public int hashCode() {
        final int prime = 317;
        int result = 79;
        result = prime * result + struc.hashCode();
        return result;
    }

    public Iterator<String> iterator() {
        return getAttrs().iterator();
    }

    @Override
    public String toString() {
        return struc.toString();
    }

    Collection<String> getAttrs() {
        return Collections.unmodifiableCollection(struc.keySet());
    }

    Collection<Comparable<?>> getNegVals(String attr) {
        return getVals(attr, false);
    }

    Collection<Comparable<?>> getPosVals(String attr) {
        return getVals(attr, true);
    }

    /**
     * Returns the only positive value of attr; throws when attr is absent, has no positive set, or
     * has zero or several positive values.
     */
    Comparable<?> getVal(String attr) throws IllegalStateException {
        if (hasVal(attr)) {
            return (Comparable<?>) getVals(attr).posVals.iterator().next();
        }
        throw new IllegalStateException("attr " + attr +
            " must have exactly one value");
    }

    Values<?> getVals(String attr) {
        return struc.get(attr);
    }

    /**
     * Returns a new, modifiable copy of the positive values, or a new empty set when attr is
     * absent or has no positive constraint.
     */
    Collection<Comparable<?>> getValSet(String attr) {
        final Values<?> vals = getVals(attr);
        if (vals != null) {
            if (vals.posVals != null) {
                return new HashSet<Comparable<?>>(vals.posVals);
            }
        }
        return new HashSet<Comparable<?>>();
    }

    boolean hasVal(String attr) {
        final Values<?> vals = getVals(attr);
        if (vals != null) {
            if (vals.posVals != null && vals.posVals.size() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the whole Values entry for attr, for example with a result returned by unify.
     */
    void setVals(String attr, Values<?> vals) {
        struc.put(attr, vals);
    }

    /**
     * pos selects positive or negative unification. Throws IllegalArgumentException when yourStruc
     * lacks the attribute; when this structure lacks it, unification starts from an empty Values,
     * so posUnify copies the other's sets and negUnify can only add negatives.
     */
    Values<?> unify(boolean pos, FeatureStruc yourStruc, String attribute)
            throws UnificationFailedException {
        final Values yourVals = yourStruc.struc.get(attribute);
        if (yourVals == null) {
            throw new IllegalArgumentException();
        }

        // Works on a copy so this structure stays unchanged, even if unification throws partway.
        final Values<?> myVals = cloneVals(getVals(attribute));
        if (pos) {
            myVals.posUnify(yourVals);
        } else {
            myVals.negUnify(yourVals);
        }

        return myVals;
    }

    /**
     * A null source yields an empty Values with both sets null.
     */
    private <E extends Comparable<E>> Values<E> cloneVals(Values<E> myVals) {
        return myVals == null ? new Values<E>() :
                new Values<E>(myVals.posVals, myVals.negVals);
    }

    /**
     * Returns a read-only view of the chosen set, or null when the attribute or that set is
     * missing.
     */
    private Collection<Comparable<?>> getVals(String attr, boolean pos) {
        final Values<?> vals = getVals(attr);
        if (vals != null && (pos ? vals.posVals : vals.negVals) != null) {
            return Collections.unmodifiableSet(pos ? vals.posVals : vals.negVals);
        }
        return null;
    }
}
