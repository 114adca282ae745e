/*
 * Holds the constituent alignments of one target rule, identified by targetRuleIndex, as a hash
 * set of ConstituentLink. ConstOrderVal creates instances through the package-private constructor
 * and calls add once per source/target pair. add merges the pair into the first existing link that
 * already shares either index, or else starts a new link, so linked pairs build up into groups.
 */
package iai.cfg.grammar.values;

import iai.utils.ComparisonChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RuleLink implements Iterable<ConstituentLink>, Comparable<RuleLink> {
    final int					targetRuleIndex;
    final Set<ConstituentLink>	links = new HashSet<ConstituentLink>();
	
    RuleLink(int tlRuleIndex) {
        this.targetRuleIndex = tlRuleIndex;
    }
	
    @Override
    public int compareTo(RuleLink o) {
        return new ComparisonChain()
                .compareTo(Integer.valueOf(targetRuleIndex), Integer.valueOf(o.targetRuleIndex))
                .compareTo(links, o.links)
                .getResult();
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
                return true;
        if (obj == null)
                return false;
        if (getClass() != obj.getClass())
                return false;
        RuleLink other = (RuleLink)obj;
        if (targetRuleIndex != other.targetRuleIndex)
                return false;
        if (!links.equals(other.links))
                return false;
        return true;
    }
    public int getRuleNumber(){
        return targetRuleIndex;
    }
    @Override
    public int hashCode() {
        final int prime = 829;
        int result = 907;
        result = prime * result + links.hashCode();
        result = prime * result + targetRuleIndex;
        return result;
    }
    @Override
    public Iterator<ConstituentLink> iterator() {
        // Iteration follows HashSet order, which is unspecified, and callers cannot remove links
        // through the returned iterator.
        return Collections.unmodifiableSet(links).iterator();
    }
    /**
     * Returns the highest target index plus one, not the number of distinct indices: targets {0}
     * and {3} give 4. With no links it returns 0.
     */
    public int tlConstituentCount() {
        int max = 0;
        for (ConstituentLink link : this) {
            for (int tlconst : link.tlConstituents()) {
                    if (tlconst + 1 > max) {
                            max = tlconst + 1;
                    }
            }
        }
        return max;
    }
    @Override
    public String toString() {
        // Starts with the rule index and a dash, then the links joined by '_', for example
        // "3-0->1_2->0", in set order.
        StringBuilder b = new StringBuilder(targetRuleIndex+"-");
        for (Iterator<ConstituentLink> it = links.iterator(); it.hasNext();) {
                b.append(it.next());
                if(it.hasNext()) b.append('_');
        }
        return b.toString();
    }
	
    void add(int slConst, int tlConst) {
        ConstituentLink targetLink = new ConstituentLink();
        // The scan walks a copy of the set. If no link shares either index, targetLink stays a new
        // empty link and the removal below does nothing. Example: with link {0}->{1}, add(2, 1)
        // joins it and gives {0%2}->{1}.
        for (ConstituentLink link : new ArrayList<ConstituentLink>(links)) {
                if (link.slConstituents.contains(slConst) || link.tlConstituents.contains(tlConst)) {
                        targetLink = link;
                        break;
                }
        }
        // remove before mutating so the hash set stays consistent
        links.remove(targetLink);
        targetLink.slConstituents.add(slConst);
        targetLink.tlConstituents.add(tlConst);
        links.add(targetLink);
    }
}
