/*
 * Holds a read-only list of symbol groups and gives it an ordering, equality, hashing and a
 * delimited text form. The static compareTo ranks nested lists by size first and then element by
 * element. It recurses into inner lists and passes Symbol leaves to ComparisonChain. The instance
 * compareTo and RuleLinkVal both depend on it.
 */
package iai.cfg.grammar.values;

import iai.cfg.grammar.Symbol;
import iai.utils.ComparisonChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CatLinkVal implements Comparable<CatLinkVal> {
    /**
     * Package-private so that RuleLinkVal can reuse it for deeper nesting. A shorter list sorts
     * first: [[A]] against [[A],[B]] returns a negative value from the size step alone. Equal
     * sizes fall through to the pairwise loop, and two empty lists return 0.
     */
    static int compareTo(List first, List second) {
        int ret = new Integer(first.size()).compareTo(second.size());

            if (ret != 0) {
                    return ret;
            } else {
                    Iterator firstIt = first.iterator();
                    Iterator secondIt = second.iterator();
                    while (firstIt.hasNext()) {
                            Object firstItem = firstIt.next();
                            Object secondItem = secondIt.next();
                            if (firstItem instanceof List) {
                                    ret = compareTo((List)firstItem, (List)secondItem);
                            } else if (firstItem instanceof Symbol) {
                                    ret = new ComparisonChain()
                                            .compareTo((Symbol)firstItem, (Symbol)secondItem)
                                            .getResult();
                            } else {
                                    // Only nested lists and Symbol leaves can be ordered. Any
                                    // other element type ends the comparison with
                                    // IllegalArgumentException.
                                    throw new IllegalArgumentException();
                            }
                            if (ret != 0) {
                                    return ret;
                            }
                    }
                    return 0;
            }
    }
    private final List<List<Symbol>>	data;
	
    public CatLinkVal(List<List<Symbol>> data) {
        ArrayList<List<Symbol>>	dataTmp = new ArrayList<List<Symbol>>();
			
        for (List<Symbol> next : data) {
                // Each group is a read-only view over the caller's list, not a copy, so later
                // changes the caller makes to an inner list still show through.
                dataTmp.add(Collections.unmodifiableList(next));
        }
        this.data = Collections.unmodifiableList(dataTmp);
    }
	
    @Override
    public int compareTo(CatLinkVal o) {
        return compareTo(data, o.data);
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
                return true;
        if (obj == null)
                return false;
        if (getClass() != obj.getClass())
                return false;
        return data.equals(((CatLinkVal)obj).data);
    }
    @Override
    public int hashCode() {
        return data.hashCode() * 6529;
    }
    public int size() {
        return data.size();
    }
    public List<List<Symbol>> tlCats(){
        // The outer list is a fresh copy that the caller may change, but its groups stay
        // read-only.
        return new ArrayList<List<Symbol>>(data);
    }
    @Override
    public String toString() {
        if(data.isEmpty())
                return Character.toString('-');
        
        StringBuilder b = new StringBuilder();
        for (Iterator<List<Symbol>> it = data.iterator(); it.hasNext();) {
                for (Iterator<Symbol> syms = it.next().iterator(); syms
                                .hasNext();) {
                        b.append(syms.next());
                        if(syms.hasNext()) b.append('|');
                }
                if(it.hasNext()) b.append(';');
        }
        // Symbols are joined by '|' and groups by ';', so [[A,B],[C]] gives "A|B;C". Commas are
        // then escaped as "&#44;" so the text can sit in comma-separated output.
        return b.toString().replaceAll(",", "&#44;");
    }
}
