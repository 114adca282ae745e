/*
 * Stores symbols in three levels: one outer entry per rule, each holding a list of constituent
 * symbol lists. The constructor copies the argument down to the symbol lists. Ordering reuses
 * CatLinkVal.compareTo, which recurses through every level and compares sizes before contents.
 */
package iai.cfg.grammar.values;

import iai.cfg.grammar.Symbol;

import java.util.ArrayList;
import java.util.List;

public class RuleLinkVal implements Comparable<RuleLinkVal> {
		
	/**
	 * Not wrapped read-only, but no method of this class changes it after construction.
	 */
	private final List<List<List<Symbol>>>	data = new ArrayList<List<List<Symbol>>>();
	
	public RuleLinkVal(List<List<List<Symbol>>> data) {
		for(List<List<Symbol>> next : data) {
			ArrayList<List<Symbol>>	myNext = new ArrayList<List<Symbol>>();
			for (List<Symbol> nextnext : next) {
				myNext.add(new ArrayList<Symbol>(nextnext));
			}
			this.data.add(myNext);
		}
	}

	@Override
	public int compareTo(RuleLinkVal o) {
		return CatLinkVal.compareTo(data, o.data);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		return ((RuleLinkVal)obj).data.equals(data);
	}
	
	@Override
	public int hashCode() {
		// A scaled list hash; equal data gives equal hashes, which keeps it consistent with
		// equals.
		return data.hashCode() * 2269;
	}
	
	/**
	 * Rules are separated by ';' and the constituents inside a rule by '_'. Commas are escaped as
	 * "&#44;".
	 */
	@Override
	public String toString() {
            StringBuilder b = new StringBuilder();
            for(int j = 0; j < data.size(); j++) {
                List<List<Symbol>> rule = data.get(j);
                if(j != 0) b.append(';');
                for(int i = 0; i < rule.size(); i++) {
                if(i != 0) b.append('_');
                b.append(Symbol.writeSymbols(rule.get(i)));
                }
            }
            return b.toString().replaceAll(",", "&#44;");
        }
}
