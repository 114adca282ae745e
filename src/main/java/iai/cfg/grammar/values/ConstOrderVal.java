/*
 * Records, for each target rule, which source constituents map to which target constituents.
 * addRuleLink finds the RuleLink for a rule index through getTlRule, creating and appending one on
 * first use, and hands the pair to RuleLink.add. The data list keeps rules in insertion order.
 * That order drives compareTo, equals, toString and the numbering in getDaughterIndex.
 */
package iai.cfg.grammar.values;

import iai.utils.ComparisonChain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * The constituent order link connects the source and the target parts of the rule.
 *
 */
public class ConstOrderVal implements Comparable<ConstOrderVal> {
    private final List<RuleLink>	data = new ArrayList<RuleLink>();
	
    public void addRuleLink(int tlRule, int slConst, int tlConst) {
            getTlRule(tlRule).add(slConst, tlConst);
    }
    @Override
    public int compareTo(ConstOrderVal o) {
        return new ComparisonChain()
                .compareTo(data, o.data)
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
        return data.equals(((ConstOrderVal)obj).data);
    }
    /**
     * Numbers target constituents across every rule in insertion order. Each constituent link
     * whose source set contains sConst gives its target constituents the next counts, and the
     * count at the match of ruleNo and tConst is returned. Example: a single rule 0 with link
     * {1}->{0,2} and the query (0, 1, 2) counts 0 for target 0, then returns 1. Throws
     * IllegalArgumentException when nothing matches.
     */
    public int getDaughterIndex(int ruleNo, int sConst, int tConst) {
        int count = 0;
        for(RuleLink rLink : data){
            for(ConstituentLink cLink : rLink.links){
                if(cLink.slConstituents.contains(sConst)){
                    for(int myTConst : cLink.tlConstituents){
                        if((rLink.getRuleNumber() == ruleNo)&&(myTConst==tConst ))
                            return count;
                        count++;
                    }
                }
            }
        }
        throw new IllegalArgumentException();
    }
    public RuleLink getRuleLink(int tlRule) {
        for (RuleLink link :  data) {
                if (link.targetRuleIndex == tlRule) {
                        return link;
                }
        }
        // A linear scan; null means no pair has been added for this rule yet.
        return null;
    }
    @Override
    public int hashCode() {
        return data.hashCode();
    }
    public int ruleCount() {
        // Counts distinct target rules, because getTlRule reuses an existing link instead of
        // adding a second one.
        return data.size();
    }
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (Iterator<RuleLink> it = data.iterator(); it.hasNext();) {
                b.append(it.next());
                if(it.hasNext()) b.append(';');
        }
        return b.toString().replaceAll(",", "&#44;");
    }
	
    private RuleLink getTlRule(int tlRule) {
        RuleLink link = getRuleLink(tlRule);
        if (link == null) {
                link = new RuleLink(tlRule);
                data.add(link);
        }
        return link;
    }
}
