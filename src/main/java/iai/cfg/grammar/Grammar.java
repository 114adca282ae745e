/*
 * Stores grammar rules in two indexes, each split into a permanent part and a temporary part that
 * clearTmp empties: rules by the label of their left-hand side, and left-hand labels by the label
 * of their first right-hand symbol. getRulesByLHS reads the first index and filters by lookahead,
 * while getFirstSet walks the second one transitively upward from a terminal label. makeCoverRule
 * builds a start rule over a list of rules, and write outputs all rules, permanent and temporary,
 * one per line.
 */
package iai.cfg.grammar;

import iai.cfg.IGrammar;
import iai.cfg.grammar.values.CatLinkVal;
import iai.cfg.grammar.values.ConstOrderVal;
import iai.cfg.grammar.values.RuleLinkVal;
import iai.globals.CharsetConstants;
import iai.utils.CollectionUtils;
import iai.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The grammar class.
 * <h3>Use</h3> The grammar contains all its rules. Rules can be added
 * permanently or as tmp rules, and tmp rules can be cleared again.
 * 
 */
public class Grammar implements IGrammar<String, Rule> {
    /**
     * Maps a key to a set of values, keeping permanent and temporary entries apart so that all
     * temporary ones can be dropped at once.
     */
    private static class TmpMap<K> {
        private final Map<String, Set<K>> data = new HashMap<String, Set<K>>();
        private final Map<String, Set<K>> dataTmp = new HashMap<String, Set<K>>();

        @Override
        public String toString() {
            // Permanent entries are put last, so on a shared key the permanent set is the one
            // shown.
            final Map<String, Set<K>> all = new HashMap<String, Set<K>>();
            all.putAll(dataTmp);
            all.putAll(data);
            return all.toString();
        }

        private void clearTmp() {
            dataTmp.clear();
        }

        /**
         * Returns null when neither part has the key, and the single set when only one part has
         * it.
         */
        private Set<K> get(String key) {
            final Set<K> val = data.get(key);
            final Set<K> valTmp = dataTmp.get(key);
            if (valTmp == null) { return val; }
            if (val == null) { return valTmp; }
            valTmp.addAll(val);
            return valTmp;
        }

        /**
         * Creates the set for a key on first use; adding the same value twice keeps one copy.
         */
        private void put(String key, K value, boolean tmp) {
            final Map<String, Set<K>> map = tmp ? dataTmp : data;
            if (!map.containsKey(key)) {
                map.put(key, new HashSet<K>());
            }
            map.get(key).add(value);
        }

        /**
         * Lists permanent values before temporary ones; a value stored in both parts appears
         * twice.
         */
        private List<K> values() {
            final List<K> list = new ArrayList<K>();
            for (final Set<K> set : data.values()) {
                list.addAll(set);
            }
            for (final Set<K> set : dataTmp.values()) {
                list.addAll(set);
            }
            return list;
        }
    }

    private static final Logger log = Logger.getLogger(Grammar.class.getName());

    private final TmpMap<Rule> lhs2rule = new TmpMap<Rule>();
    private final TmpMap<String> rhs2lhs = new TmpMap<String>();

    /**
     * The rule needs at least one right-hand symbol, since its first one is indexed for
     * getFirstSet.
     */
    public void addRule(Rule rule, boolean tmp) {
        rhs2lhs.put(rule.getRHS(0).getLabel(), rule.getLHS().getLabel(), tmp);
        lhs2rule.put(rule.getLHS().getLabel(), rule, tmp);
    }

    public void addRules(List<Rule> list, boolean tmp) {
        for (final Rule rule : list) {
            addRule(rule, tmp);
        }
    }

    public void clearTmp() {
        rhs2lhs.clearTmp();
        lhs2rule.clearTmp();
    }

    /**
     * Returns the label itself plus every left-hand label that can reach it through a chain of
     * first right-hand symbols; with NP -> Det N and S -> NP VP, the set for Det holds Det, NP and
     * S, plus the empty label seeded here.
     */
    public Set<String> getFirstSet(String terminalLabel) {
        final Set<String> news = new HashSet<String>();
        news.add(terminalLabel);
        news.add("");
        final Set<String> all = new HashSet<String>(news);
        getFirstSetHelper(all, news);
        return all;
    }

    /**
     * Returns an empty set when no rule has this left-hand label. A null lookahead keeps every
     * rule, and so does a rule without right-hand symbols.
     */
    public Set<Rule> getRulesByLHS(String symbol, Set<String> lookahead) {
        final Set<Rule> rules = lhs2rule.get(symbol);
        if (rules == null) { return Collections.emptySet(); }
        final Set<Rule> output = new HashSet<Rule>();
        for (final Rule rule : rules) {
            if (rule.rhsStartsWith(lookahead)) {
                output.add(rule);
            }
        }
        return output;
    }

    public String getStartLabel() {
        return "S";
    }

    /**
     * Builds a rule whose right-hand side is the left-hand symbols of the given rules, in order,
     * under a new start symbol; for rules with left sides NP and VP it yields S -> NP VP. The
     * start symbol carries a ruleLink list of bare symbols (the start label first, then each
     * left-hand label), one constOrder link per rule position, a catLink holding the start label,
     * and ruleNo 0.
     */
    public Rule makeCoverRule(List<Rule> rules) {
        final List<Symbol> all = new ArrayList<Symbol>();

        final String start = getStartLabel();

        final List<List<Symbol>> ruleLink = new ArrayList<List<Symbol>>();
        ruleLink.add(CollectionUtils.asList(new Symbol(false, start)));

        final ConstOrderVal order = new ConstOrderVal();
        for (int i = 0; i < rules.size(); i++) {
            final Symbol lhs = rules.get(i).getLHS();
            ruleLink.add(CollectionUtils.asList(new Symbol(false, lhs.getLabel())));
            order.addRuleLink(0, i, i);
            all.add(lhs);
        }

        final ModifiableSymbol sym = new ModifiableSymbol(false, start);
        sym.addPosFeat("ruleLink", new RuleLinkVal(CollectionUtils.asList(ruleLink)));
        sym.addPosFeat("catLink", new CatLinkVal(CollectionUtils.asList(CollectionUtils.asList(new Symbol(
            false, start)))));
        sym.addPosFeat("constOrder", order);
        sym.addPosFeat("ruleNo", 0);

        // Inserted at index 0 because Rule treats its first symbol as the left-hand side.
        all.add(0, sym.toSymbol());
        return new Rule(all);
    }

    @Override
    public String toString() {
        return lhs2rule.values().toString();
    }

    public void write(final File file) throws IOException {
        log.info("Writing grammar file " + file + " ...");
        final BufferedWriter out = FileUtils.getBufferedWriter(file, CharsetConstants.GRAMMAR_CHARSET);
        for (final Rule rule : lhs2rule.values()) {
            out.write(rule.toString());
            out.newLine();
        }
        out.close();
    }

    /**
     * Each round looks up only the labels found in the previous round and skips those already
     * collected, so every label is expanded once and cycles such as A -> B, B -> A end.
     */
    private void getFirstSetHelper(Set<String> all, Set<String> news) {
        final Set<String> newNews = new HashSet<String>();
        for (final String rhs : news) {
            final Set<String> lhss = rhs2lhs.get(rhs);
            if (lhss != null) {
                final Set<String> lhssClone = new HashSet<String>(lhss);
                lhssClone.removeAll(all);
                newNews.addAll(lhssClone);
                all.addAll(lhssClone);
            }
        }
        if (!newNews.isEmpty()) {
            getFirstSetHelper(all, newNews);
        }
    }
}
