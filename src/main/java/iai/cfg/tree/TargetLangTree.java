package iai.cfg.tree;

import iai.cfg.grammar.Symbol;
import iai.cfg.grammar.values.PosFreq;
import iai.langtools.SentUtils;
import iai.tree.Tree;

import ilsp.components.Server;
import ilsp.core.Clause;
import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Represents  a tree in the target language.  
 * 
 *
 */
public class TargetLangTree extends Tree<List<Symbol>> {
    
    /**
     * A sentence tree level.
     * 
     *
     */
    private enum TreeLevel {
        TERMINAL {
            @Override
            TreeLevel nextLevel() {
                return PRETERMINAL;
            }
        },
        PRETERMINAL {
            @Override
            TreeLevel nextLevel() {
                return CHUNK;
            }
        },
        CHUNK {
            @Override
            TreeLevel nextLevel() {
                return CLAUSE;
            }
        }, 
        CLAUSE {
            @Override
            TreeLevel nextLevel() {
                return SENTENCE;
            }
        },
        SENTENCE {
            @Override
            TreeLevel nextLevel() {
                return null;
            }
        };
            
        abstract TreeLevel nextLevel();
    }
    
    /**
     * Log.
     */
    private final static Logger log = Logger.getLogger(TargetLangTree.class.getName());
    
    /** 
     * The log-probability of the tree.
     */
    private double logProb;

    /**
     * The corresponding sentence. 
     */
    private final Sentence sent;
    
    /**
     * True if a placeholder has been skipped in the creation of this tree.  
     */
    private boolean skippedPlaceholder;
    
    /**
     * The sentence text. 
     */
    private final StringBuilder text;
    
    /**
     * The word index.
     */
    private int wordIndex;

    /**
     * The phrase index.
     */
    private int phraseIndex;
    
    /**
     * The clause Index.
     */
    private int clauseIndex;

    /**
     * Returns the most likely preterminal symbol for the given terminal symbol.
     */
    private static Symbol getPreterminalSymbol(Symbol terminalSymbol, Tree<List<Symbol>> preterminalTree) {
        // The TreeSet drops duplicates and sorts the pos values by their natural ordering, and
        // reversing it tries the greatest first. Each value must be a PosFreq.
        List<Object> possOfTerminal = new ArrayList<Object>(new TreeSet<Object>(terminalSymbol.getVals("pos")));
        Collections.reverse(possOfTerminal);
        for (Object posfreq : possOfTerminal)
            for (Symbol preTermSymb : preterminalTree.getLabel())
                if (preTermSymb.getLabel().equals(((PosFreq) posfreq).getPos()))
                    return preTermSymb;
        // If no pos value matches a preterminal symbol, the first symbol is used. TargetLangTree
        // labels are never empty, so there is always a first symbol.
        return preterminalTree.getLabel().iterator().next();
    }
    
    /**
     * Creates a TargetLangTree node.
     * 
     * @param symbols list of un-realized symbols for this node.
     * @param children the child nodes.
     */
    TargetLangTree(List<Symbol> symbols, TargetLangTree[] children) {
        // The symbols are copied and made read-only, so later changes to the caller's list do not
        // reach this node.
        super(Collections.unmodifiableList(new ArrayList<Symbol>(symbols)), children);
        sent = new Sentence(Server.getInstance().getID());
        text = new StringBuilder();        
        // Empty symbol lists are rejected because getCat and the placeholder check both read the
        // first symbol.
        if (getLabel().size() == 0)
            throw new IllegalArgumentException();
    }

    /**
     * Returns the child at the given index.
     */
    @Override
    public TargetLangTree getChild(int i) {
        return (TargetLangTree) super.getChild(i);
    }
    
    /**
     * Returns the log-prob of this tree.
     */
    public double getLogProb() {
        return logProb;
    }

    /**
     * Returns a sentence object that corresponds to this tree. Warning: Do not use this method 
     * before this object is fully constructed. 
     * 
     * @throws IllegalStateException if two different levels are assigned to a node.
     * @throws IllegalArgumentException if a node has an unknown level.
     */
    public Sentence toSentence()  throws IllegalStateException, IllegalArgumentException {
        // The word, phrase and clause counters, the text and the sentence are all fields of this
        // tree. A second call therefore appends to the same sentence and continues the numbering.
        Converter conv = new Converter(this);
        conv.convertTree();
        if (skippedPlaceholder)
            log.info("Placeholder(s) has/have been skipped.");
        return sent;
    }
    
    @Override
    protected String labelToString() {
        return Symbol.writeSymbols(getLabel());
    }

    /**
     * Holds per-node state during conversion: level, clause and phrase. Levels are pushed upward
     * from each word toward the root.
     */
    private class Converter {
        
        /** 
         * The clause of this tree
         */
        private Clause clause;
        
        /**
         * The phrase of this tree. 
         */
        private Phrase phrase;
        
        /**
         * The level of the node as defined by TreeLevel.
         */
        private TreeLevel level;
        
        /**
         * The tree object that corresponds to this converter.
         */
        private final Tree<List<Symbol>> tree;
        
        private final Converter leftSister;
        
        private final Converter parent;
        
        private Converter(Converter parent, Tree<List<Symbol>> tree, Converter leftSister) {
            this.tree = tree;
            this.parent = parent;
            this.leftSister = leftSister;
        }
        
        /**
         * Makes a new object that converts this tree to a sentence object.
         */
        private Converter(Tree<List<Symbol>> tree) {
            this(null, tree, null);
        }
        
        @Override
        public String toString() {
            return tree.toString();
        }
        
        /**
         * Assigns levels to this object that corresponds to the current tree node or any of its children.
         * @param level not null
         */
        private void assignVars(TreeLevel level) throws IllegalStateException, IllegalArgumentException {
            // A nonterminal S is always at the sentence level, whatever level a child requests.
            if (getCat().equals("S") && !tree.isTerminal())
                level = TreeLevel.SENTENCE;
            // A node already at this level has its clause and phrase set, so the walk upward stops
            // there.
            if (!setLevel(level))
                return;
            else if (parent != null)
                setClauseAndPhrase();
        }
        
        private void convertTree() throws IllegalStateException, IllegalArgumentException {
            if (tree.isTerminal()) {
                // Level, clause and phrase must be assigned before the word is added, because they
                // come from this walk up the tree.
                assignVars(TreeLevel.TERMINAL);
                DisjunctiveWord dWord = new DisjunctiveWord(Server.getInstance().getID(), wordIndex);
                phrase.addToVector(dWord);
                for (Symbol sym : tree.getLabel())
                    dWord.addToVector(getWord(sym));
                wordIndex++;
                text.append(dWord.toString() + " ");
                // The builder keeps a trailing space after each word, and trimming removes it only
                // from the sentence's copy.
                sent.setText(text.toString().trim());
            } else {
                Converter conv = null;
                for (int i = 0; i < tree.childCount(); i++) {
                    Tree<List<Symbol>> child = tree.getChild(i);
                    // Placeholders are skipped without becoming a left sister, so the next child's
                    // left sister is the last converted sibling.
                    if ((child.getLabel().iterator().next()).getLabel().equals("%PLACEHOLDER%"))
                        skippedPlaceholder = true;
                    else {
                        // Children are converted left to right, so a left sister's level is
                        // already set when noNeighbor reads it.
                        conv = new Converter(this, child, conv);
                        conv.convertTree();
                    }
                }
            }
        }
        
        private String getCat() {
            return tree.getLabel().get(0).getLabel();
        }
        
        private Converter getLeftSister() {
            return leftSister;
        }
        
        private Element getWord(Symbol sym) {
            Word word = new Word(Server.getInstance().getID(), wordIndex);
            String lemma = sym.getLabel();
            // Form and lemma are both set to the symbol's label.
            word.setForm(lemma);
            word.setLemma(lemma);
            word.setTag(getPreterminalSymbol(sym, parent.tree).getLabel()); // XXX: Misses words not known for preterminal.
            word.setPhraseID(phrase.getId());
            word.setClauseID(clause.getId());
            for (String key : sym.getAttrs())
                word.setFeature(key, sym.getVals(key));             
            return word;
        }
        
        private void inheritClause() {
            clause = parent.clause;
            if (clause == null)
                // Parent has no clause; every word needs one.
                clause = makeClause("--");
        }                

        private void inheritPhrase() {
            phrase = parent.phrase;
            if (phrase == null)
                // Parent has no phrase of its own. Any word must belong 
                // to a phrase. 
                phrase = makePhrase("--");
        }
        
        private Clause makeClause(String cat) {
            // Indices start at 0 and rise by one for each clause made while converting this tree.
            return SentUtils.makeClause(Server.getInstance().getID(), clauseIndex++, cat, sent);
        }
        
        private Phrase makePhrase(String cat) {
            return SentUtils.makePhrase(Server.getInstance().getID(), phraseIndex++, cat, sent, clause);
        }
        
        private boolean noNeighbor() {
            // A node with its parent's category and no left sister at the same level is treated as
            // part of the parent's unit.
            return getCat().equals(parent.getCat()) && 
                   (getLeftSister() == null || !getLeftSister().level.equals(level));
        }
        
        private void setClauseAndPhrase() throws IllegalArgumentException {
            switch(level) {
                case TERMINAL:
                case PRETERMINAL: 
                    // The parent is assigned first so that its clause and phrase exist before they
                    // are inherited. The clause must be set before the phrase, because a phrase is
                    // created within it.
                    parent.assignVars(level.nextLevel());
                    inheritClause();
                    inheritPhrase();
                    break;
                case CHUNK:
                    // A chunk that continues its parent's chunk makes the parent a chunk too.
                    // Otherwise the parent becomes a clause, and this chunk opens a new phrase
                    // named by its category.
                    if (noNeighbor()) {
                        parent.assignVars(level);
                        inheritClause();
                        inheritPhrase();
                    } else {
                        parent.assignVars(level.nextLevel());
                        inheritClause();
                        phrase = makePhrase(getCat());
                    }
                    break;
                case CLAUSE:
                    // Clause nodes get no phrase of their own; chunks below them make or inherit
                    // one.
                    parent.assignVars(level);
                    if (noNeighbor())
                        inheritClause();
                    else
                        clause = makeClause(getCat());
                    break;
                case SENTENCE:
                    parent.assignVars(level);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown level");
            }
        }
        
        private boolean setLevel(TreeLevel level) throws IllegalStateException {
            // The first assignment wins. Assigning the same level again returns false, and a
            // different level throws.
            if (this.level == null) {
                this.level = level;
                return true;
            } else if (this.level.equals(level))
                return false;
            else
                throw new IllegalStateException("Attempt to assign two different levels");
        }
    }
}
