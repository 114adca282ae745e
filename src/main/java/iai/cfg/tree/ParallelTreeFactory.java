package iai.cfg.tree;

import iai.cfg.ITreeFactory;
import iai.cfg.grammar.Symbol;

import java.util.List;

/**
 * A factory class for making {@link ParallelTree}.
 */
public class ParallelTreeFactory implements ITreeFactory<Symbol, ParallelTree> {
    
    /** 
     * Makes a parallel tree with given symbol, weight and children.
     * 
     * @param symbol the symbol to create the tree from.
     * @param weight the weight of the tree.
     * @param children the tree's children.
     */
    @Override
    public ParallelTree makeTree (Symbol symbol, double weight, List<ParallelTree> children) {
        // Children keep the list's order, and their total weights are added into the new tree's
        // weight.
        return new ParallelTree(symbol, weight, children.toArray(new ParallelTree[children.size()]));
    }
    
}
