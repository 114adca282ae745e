package iai.cfg.tree;

import iai.cfg.ITree;
import iai.cfg.grammar.Symbol;
import iai.cfg.grammar.values.CatLinkVal;
import iai.cfg.grammar.values.ConstOrderVal;
import iai.cfg.grammar.values.ConstituentLink;
import iai.cfg.grammar.values.RuleLink;
import iai.tree.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a parallel tree produced by parsing for the source language.
 * 
 *
 */
public class ParallelTree extends Tree<ParallelTree.ParaTreeLabel> implements ITree<Symbol> {
    
    /** 
     * The placeholder. Used when no translation exist for a certain node. 
     */
    private static final TargetLangTree placeHolder = 
        new TargetLangTree(new ArrayList<Symbol>(Arrays.asList(new Symbol(true, "%PLACEHOLDER%"))), new TargetLangTree[0]);
    
    /** 
     * The list of translation trees for this node. 
     */
    private List<TargetLangTree> translations;
    
    /**
     * Returns the sum of the weight of this tree and its subtrees.
     */
    private static double getWeight(double initWeight, ParallelTree[] children) {
        // Children's weights already include their own subtrees, so this gives the total for the
        // whole tree. For example, a node weight of 0.5 with children totalling 1.0 and 2.0 gives
        // 3.5.
        double tmpWeight = initWeight;
        for (ParallelTree child : children)
            tmpWeight += child.getWeight();
        return tmpWeight;
    }
    
    /**
     * Creates a parallel tree with the given symbol, weight and children.
     * 
     */
    protected ParallelTree(Symbol symbol, double weight, ParallelTree[] children) {
        // The label stores the summed weight rather than the weight passed in, and getWeight
        // returns that total.
        super(new ParaTreeLabel(symbol, getWeight(weight, children)), children);
    }
    
    /**
     * Returns the child at the given index.
     */
    @Override
    public ParallelTree getChild(int i) {
        return (ParallelTree) super.getChild(i);
    }
    
    /**
     * Returns the list of suggested translations for this tree. If this tree is a terminal
     * node it will be the known words in the target language for the source language word.
     * The list may be empty if no translations exist.
     */
    public List<TargetLangTree> getTranslations() {
        // This is a copy, so callers cannot change the cached list, but the trees in it are
        // shared.
        return new ArrayList<TargetLangTree>(getTranslationsInternal());
    }
    
    /**
     * Returns the weight of this tree. 
     */
    public double getWeight() {
        return getLabel().weight;
    }
    
    /**
     * Returns true if this tree is terminal, i.e. a word (POS tag + lemma), otherwise false.
     */
    @Override
    public boolean isTerminal() {
        return getLabel().isTerminal();
    }
    
    /**
     * Returns the category of this tree. E.g. NP.
     */
    protected String getCat() {
        return getLabel().getCat();
    }
    
    private CatLinkVal getLabels() {
        return (CatLinkVal) getLabel().getSymbol().getVal("catLink");
    }
    
    private ConstOrderVal getOrder() {
        return (ConstOrderVal) getLabel().getSymbol().getVal("constOrder");
    }
    
    private List<TargetLangTree> getTranslationsInternal() {
        // The list is built once on first use and then cached. Children's lists are built
        // recursively as they are needed.
        if (translations == null) {
            translations = new ArrayList<TargetLangTree>();
            List<List<Symbol>> labelsList = getLabels().tlCats();
            // There is one translation per target category list, and for nonterminals index i also
            // selects the rule link.
            for (int i = 0; i < labelsList.size(); i++) {
                List<Symbol> syms = labelsList.get(i);
                if (isTerminal())
                    translations.add(new TargetLangTree(syms, new TargetLangTree[0]));
                else 
                    translations.add(makeNonTerminalTranslations(syms, i, getOrder()));
            }
        }
        return translations;
    }
    
    private TargetLangTree makeNonTerminalTranslations(List<Symbol> syms, int i, ConstOrderVal order) {
        // If this alternative has no rule link, the placeholder becomes the whole translation.
        RuleLink rlink = getOrder().getRuleLink(i);
        if (rlink == null)
            return placeHolder;
        TargetLangTree[] targetChildren = new TargetLangTree[rlink.tlConstituentCount()];
        // Target slots that no constituent link fills stay placeholders, and the sentence
        // conversion skips them.
        Arrays.fill(targetChildren, placeHolder);
        for (ConstituentLink clink : rlink) {
            for (int sourceConst : clink.slConstituents()) {
                List<TargetLangTree> paraTreesOfChild = getChild(sourceConst).getTranslationsInternal();
                for (int targetConst : clink.tlConstituents()) {
                    int daughterIndex = order.getDaughterIndex(rlink.getRuleNumber(), sourceConst, targetConst);
                    // A daughter index past the end of the child's translations falls back to the
                    // last one, e.g. index 3 with two translations uses index 1. Several source
                    // constituents linked to one target slot are merged into that slot.
                    targetChildren[targetConst] = 
                        mergeTrees(paraTreesOfChild.isEmpty() ? placeHolder : paraTreesOfChild.get(daughterIndex >= paraTreesOfChild.size() ? 
                                paraTreesOfChild.size() - 1 : daughterIndex), targetChildren[targetConst]);
                }                
            }
        }
        return new TargetLangTree(syms, targetChildren);
    }
    
    private TargetLangTree mergeTrees(TargetLangTree tree1, TargetLangTree tree2) {
        // Merging with the placeholder returns the other tree unchanged, so an empty slot takes
        // whatever is merged into it.
        if (tree1.equals(placeHolder))
            return tree2;
        if (tree2.equals(placeHolder))
            return tree1;
        // When child counts are equal, tree2 is taken as the larger tree. Only the larger tree's
        // label survives the merge.
        TargetLangTree largerTree = (tree1.childCount() > tree2.childCount() ? tree1 : tree2);
        TargetLangTree smallerTree = (largerTree == tree1 ? tree2 : tree1);
        TargetLangTree[] childTrees = new TargetLangTree[largerTree.childCount()];
        // Children are merged position by position. For example, trees with 3 and 2 children give
        // two merged children plus the larger tree's third child.
        for (int i = 0; i < largerTree.childCount(); i++)
            childTrees[i] = (i < smallerTree.childCount() ? mergeTrees(smallerTree.getChild(i), largerTree.getChild(i)) : 
                                                            largerTree.getChild(i));
        return new TargetLangTree(largerTree.getLabel(), childTrees); 
    }
    
    /** 
     * Class representing the label of a parallel tree. 
     */
    protected static class ParaTreeLabel {
        
        /**
         * The weight. 
         */
        private final double weight;
        
        /**
         * The symbol.
         */
        private final Symbol symbol;
        
        /**
         * Create a parallel tree label. 
         */
        private ParaTreeLabel(Symbol symbol, double weight) { 
            this.symbol = symbol;
            this.weight = weight;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            final ParaTreeLabel other = (ParaTreeLabel) obj;
            if (!symbol.equals(other.symbol)) return false;
            // Comparing bit patterns keeps equals consistent with hashCode, so NaN equals NaN
            // while 0.0 and -0.0 differ.
            if (Double.doubleToLongBits(weight) != Double.doubleToLongBits(other.weight)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 977;
            int result = 823;
            result = prime * result + symbol.hashCode();
            long temp;
            temp = Double.doubleToLongBits(weight);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        /**
         * @return the string representation of the symbol kept by this object instance.
         */
        @Override
        public String toString() {
            return getSymbol().toString();
        }
        
        /**
         * Returns the Part Of Speech (Control Value,) of the symbol label kept by this 
         * tree node. Eg. N
         */
        private String getCat() {
            return getSymbol().getLabel();
        }

        /**
         * Returns the source language symbol of this label.
         */
        private Symbol getSymbol() {
            return symbol;
        }

        /**
         * Retuns true if the symbol of this label is terminal. Eg. JÃ³n
         */
        private boolean isTerminal() {
            return getSymbol().isTerminal();
        }
    }
}
