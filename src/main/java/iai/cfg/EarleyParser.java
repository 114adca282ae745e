/*
 * Recognises a token array against a grammar with an Earley chart and then builds parse trees from
 * it. parse resets the shared state, seeds the chart with start-label rules, then drains one
 * agenda per input position in order, applying predict, complete or scan to each item. Items
 * covering the whole input with the start label become the result. If there are none and recovery
 * is on, a shortest chain of completed items is wrapped into a cover rule. getParseTrees must
 * follow parse, since it walks the child links stored in the result items.
 */
package iai.cfg;

import iai.dijkstra.DijkstraEngine;
import iai.utils.CollectionUtils;
import iai.utils.ComparisonChain;
import iai.utils.LogUtils;
import iai.utils.Permutator;
import iai.utils.Stopwatch;
import iai.utils.datastructures.LinkedStack;
import iai.utils.datastructures.ListStack;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EarleyParser<L, S extends ISymbol<L>, R extends IRule<L, R, S>, G extends IGrammar<L, R>, T extends ITree<S>> {

	/**
	 * Holds every item found so far, grouped by start position: active items are further keyed by
	 * the label after their dot, and completed items are kept in a separate map.
	 */
	private class Chart {

		/**
		 * Each map sends an item to itself, so get can return the stored instance that an equal
		 * new item matches.
		 */
		private final Map<L, Map<DottedRule, DottedRule>>[] index2actives;

		private final Map<DottedRule, DottedRule>[] index2completeds;

		/**
		 * Both arrays have toParse.length + 1 slots, so that position n, after the last token, has
		 * its own slot.
		 */
		private Chart() {
			index2actives = new HashMap[getInputLength()];
			index2completeds = new HashMap[getInputLength()];
			for (int i = 0; i < getInputLength(); i++) {
				index2actives[i] = new HashMap<L, Map<DottedRule, DottedRule>>();
				index2completeds[i] = new HashMap<DottedRule, DottedRule>();
			}
		}

		@Override
		public String toString() {
			final StringBuilder b = new StringBuilder();
			for (int i = 0; i < index2actives.length; i++) {
				final Set<DottedRule> rules = new TreeSet<DottedRule>(DOT_RULE_COMP);
				final Map<L, Map<DottedRule, DottedRule>> actmap = index2actives[i];
				for (final L parent : actmap.keySet()) {
					rules.addAll(actmap.get(parent).keySet());
				}
				final Map<DottedRule, DottedRule> compmap = index2completeds[i];
				rules.addAll(compmap.keySet());
				b.append(EarleyParser.this.toString(rules) + nl);
			}

			return b.toString();
		}

		/**
		 * Returns false for an item equal to one already stored and keeps the first instance,
		 * because child links are attached to that instance.
		 */
		private boolean add(DottedRule rule) {
			final Map<DottedRule, DottedRule> entry = getDotMap(rule);
			if (entry.containsKey(rule)) {
				return false;
			}

			entry.put(rule, rule);
			return true;
		}

		/**
		 * Returns the stored instance equal to the argument, or null if there is none;
		 * stepComplete relies on this to link children to the chart's copy.
		 */
		private DottedRule get(DottedRule rule) {
			return getDotMap(rule).get(rule);
		}

		private Set<DottedRule> getCompletes(int startIndex) {
			return index2completeds[startIndex].keySet();
		}

		/**
		 * Treats positions as nodes and each completed item as an edge of weight 1 from its start
		 * to its end, then seeks the fewest items from 0 to toParse.length. An
		 * IllegalArgumentException from the engine yields an empty list.
		 */
		private List<DottedRule> getDijkstraPath() throws IOException {
			final DijkstraEngine<DottedRule> eng = new DijkstraEngine<DottedRule>();
			final int inputLength = getInputLength() - 1;
			for (int i = 0; i < inputLength; i++) {
				final Collection<DottedRule> completeds = getCompletes(i);
				if (completeds.isEmpty()) {
					log.warning("RECOVERING FAILED: Couldn't find complete edges for input " + toParse[i]);
				}
				for (final DottedRule r : completeds) {
					eng.addEdge(i, r, r.getEnd(), 1.);
				}
			}
			try {
				return eng.findShortestPath(0, inputLength);
			} catch (IllegalArgumentException e) {
				return new ArrayList<DottedRule>();
			}
		}

		/**
		 * A completed item goes to its start position's completed map. An active item goes to the
		 * map for its start and label after the dot, which is created on first use.
		 */
		private Map<DottedRule, DottedRule> getDotMap(DottedRule rule) {
			final int startIndex = rule.getStartIndex();

			if (!rule.isActive()) {
				return index2completeds[startIndex];
			}

			final L key = rule.getLabelAfterDot();
			if (!index2actives[startIndex].containsKey(key)) {
				index2actives[startIndex].put(key, new HashMap<DottedRule, DottedRule>());
			}

			return index2actives[startIndex].get(key);
		}

		/**
		 * Keeps completed items that start at 0, have the start label and end at toParse.length.
		 * Only if there are none and recover is set does it fall back to a cover rule over the
		 * Dijkstra path.
		 */
		private List<DottedRule> getResult() throws IOException {
			final ArrayList<DottedRule> output = new ArrayList<DottedRule>();
			for (final DottedRule resultRule : getCompletes(0)) {
				if (!resultRule.isActive() && resultRule.getLHSLabel().equals(grammar.getStartLabel())
						&& resultRule.getEnd() == index2actives.length - 1) {
					output.add(resultRule);
				}
			}
			if (output.isEmpty() && recover) {
				log.info("Robust parsing is applied!");
				final List<DottedRule> path = getDijkstraPath();
				if (!path.isEmpty()) {
					output.add(makeCoverRule(path));
				}
			}
			return output;
		}

		/**
		 * Active items starting at startPos that wait for label rhs; an unseen label gives an
		 * empty set rather than null.
		 */
		private Set<DottedRule> getRules(int startPos, L rhs) {
			final Map<DottedRule, DottedRule> rules = index2actives[startPos].get(rhs);
			if (rules == null) return Collections.emptySet();
			return rules.keySet();
		}

		/**
		 * Wraps a path into one completed item whose dot equals the path length. Slot 0 of
		 * segments stays 0, the path start, and slot k is the end of the k-th item; for items over
		 * 0-2 and 2-3 this gives {0,2,3} with dot 2. Each item becomes its own singleton child
		 * set, and the height is the highest child height plus one.
		 */
		private DottedRule makeCoverRule(List<DottedRule> rules) {
			LinkedStack<Set<DottedRule>> stack = new LinkedStack<Set<DottedRule>>();
			int i = 0, height = 0;
			int[] segments = new int[rules.size() + 1];
			List<R> rs = new ArrayList<R>();
			for (DottedRule rule : rules) {
				rs.add(rule.rule);
				segments[++i] = rule.getEnd();
				HashSet<DottedRule> set = new HashSet<DottedRule>();
				set.add(rule);
				if (rule.height > height) {
					height = rule.height;
				}
				stack.push(set);

			}
			return new DottedRule(grammar.makeCoverRule(rs), rules.size(), segments, height + 1, stack);
		}

	}

	/**
	 * An Earley item: a rule, how many right-hand symbols are consumed, where each consumed
	 * constituent ends, and the child items that derived them.
	 */
	private class DottedRule implements Comparable<DottedRule> {

		private final R rule;

		private final int dot;

		/**
		 * One set per consumed symbol, the newest on top. Several items in a set are alternative
		 * derivations of the same constituent.
		 */
		private final LinkedStack<Set<DottedRule>> ruleStack;

		private int height = 0;

		/**
		 * Has dot + 1 entries: entry 0 is the start and entry k is where the k-th constituent
		 * ends, so entry dot is the item's end.
		 */
		private final int[] const2startIndex;

		/**
		 * Cache filled by makeTrees, so shared children are expanded only once.
		 */
		private List<T> trees;

		private DottedRule(R rule, int dot, int start) {
			this(rule, dot, new int[] { start }, 0, new LinkedStack<Set<DottedRule>>());
		}

		private DottedRule(R rule, int dot, int[] constituentSpans, int height,
				LinkedStack<Set<DottedRule>> ruleStack) {
			this.rule = rule;
			this.dot = dot;
			this.height = height;
			const2startIndex = constituentSpans;
			this.ruleStack = ruleStack;
		}

		/**
		 * The arguments are compared in reverse (o before this), so larger span, height and dot
		 * sort first; boundaries and the rule break ties.
		 */
		@Override
		public int compareTo(DottedRule o) {
			return new ComparisonChain().compareTo(o.span(), span()).compareTo(o.height, height)
					.compareTo(o.dot, dot)
					.compareTo(CollectionUtils.toList(o.const2startIndex), CollectionUtils.toList(const2startIndex))
					.compareTo(o.rule, rule).getResult();
		}

		/**
		 * Height and the child stack are ignored, so items that differ only in how they were
		 * derived count as one chart entry.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			@SuppressWarnings("unchecked")
			DottedRule other = (DottedRule) obj;
			if (dot != other.dot) return false;
			if (!Arrays.equals(const2startIndex, other.const2startIndex)) return false;
			if (!rule.equals(other.rule)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 2053;
			int result = 383;
			result = prime * result + dot;
			result = prime * result + Arrays.hashCode(const2startIndex);
			result = prime * result + rule.hashCode();
			return result;
		}

		@Override
		public String toString() {
			return rule.toString(dot) + " " + spansToString();
		}

		/**
		 * Records a derivation of the newest constituent and lifts height to one above the child.
		 */
		private void addRuleLink(DottedRule rule) {
			updateHeight(rule.height + 1);
			ruleStack.peek().add(rule);
		}

		/**
		 * Leaf item for the terminal just consumed: dot is moved back one and the start is set to
		 * this item's end. Its empty stack makes makeTrees build a leaf from that terminal.
		 */
		private DottedRule getDummyRule() {
			return new DottedRule(rule, dot - 1, getEnd());
		}

		private int getEnd() {
			return const2startIndex[dot];
		}

		private L getLabelAfterDot() {
			if (!isActive()) throw new IllegalStateException("There is no item after dot!");
			return rule.getRHS(dot).getLabel();
		}

		private L getLHSLabel() {
			return rule.getLHS().getLabel();
		}

		private int getStartIndex() {
			return const2startIndex[0];
		}

		/**
		 * Copies the parent's stack and pushes an empty set that will receive the child of the
		 * symbol being consumed.
		 */
		private LinkedStack<Set<DottedRule>> inheritRuleStack() {
			final LinkedStack<Set<DottedRule>> output = ruleStack.clone();
			output.push(new HashSet<DottedRule>());
			return output;
		}

		/**
		 * Copies the boundaries up to the dot and appends the new end; spans {0,2} at dot 1 with
		 * end 4 give {0,2,4}.
		 */
		private int[] inheritSpans(int endIndex) {
			int[] output = new int[dot + 2];
			System.arraycopy(const2startIndex, 0, output, 0, dot + 1);
			output[dot + 1] = endIndex;
			return output;
		}

		private boolean isActive() {
			return dot != rule.getRHSCount();
		}

		private boolean isEmptyAfterDot() {
			if (!isActive()) {
				throw new IllegalStateException("There is no item after dot!");
			}
			return rule.getRHS(dot).isEmpty();
		}

		private boolean itemAfterDotIsTerminal() {
			if (!isActive()) {
				throw new IllegalStateException("There is no item after dot!");
			}
			return rule.getRHS(dot).isTerminal();
		}

		/**
		 * An item with no child sets must be a scanned terminal leaf. Otherwise subtrees are
		 * collected per constituent across all alternatives, and each list the Permutator yields
		 * is given as the children of one tree under the rule's LHS and weight. Interrupt checks
		 * keep large ambiguous expansions cancellable.
		 */
		@SuppressWarnings("unchecked")
		private <F extends ITreeFactory<S, T>> List<T> makeTrees(F factory) throws InterruptedException {
			if (trees != null) return trees;
			trees = new ArrayList<T>();
			List<Set<DottedRule>> ruleSets = ruleStack.toList();
			if (ruleSets.isEmpty()) {
				if (!itemAfterDotIsTerminal()) throw new IllegalStateException();
				List<T> empty = Collections.emptyList();
				trees.add(factory.makeTree(rule.getRHS(dot), 0.0, empty));
				return trees;
			}

			List<List<T>> allTrees = new ArrayList<List<T>>();

			for (Set<DottedRule> ruleSet : ruleSets) {
				List<T> subTrees = new ArrayList<T>();
				for (DottedRule rule : ruleSet) {
					if (Thread.interrupted()) throw new InterruptedException();
					subTrees.addAll(rule.makeTrees(factory));
				}
				allTrees.add(subTrees);
			}

			for (List<T> nextTrees : new Permutator<T>(allTrees)) {
				if (Thread.interrupted()) throw new InterruptedException();
				trees.add(factory.makeTree(rule.getLHS(), rule.getWeight(), nextTrees));
			}

			return trees;
		}

		private int span() {
			return getEnd() - getStartIndex();
		}

		/**
		 * Renders the start, each inner boundary and the end joined by dashes, for example
		 * "0-2-4".
		 */
		private String spansToString() {
			StringBuilder builder = new StringBuilder();
			builder.append(getStartIndex());
			for (int i = 1; i < dot; i++) {
				builder.append("-");
				builder.append(const2startIndex[i]);
			}
			builder.append("-");
			builder.append(getEnd());
			return builder.toString();
		}

		/**
		 * True when this completed item starts where the active rule ends and its LHS is the label
		 * that rule waits for.
		 */
		private boolean triggersComplete(DottedRule rule) {
			return !isActive() && rule.isActive() && getStartIndex() == rule.getEnd()
					&& getLHSLabel().equals(rule.getLabelAfterDot());
		}

		private boolean triggersPredict() {
			return isActive() && !itemAfterDotIsTerminal();
		}

		/**
		 * The length check comes before indexing, so at the end of input only an empty terminal
		 * can still be scanned, and it consumes no token.
		 */
		private boolean triggersScan(S[] toParse) {
			return isActive() && itemAfterDotIsTerminal()
					&& (isEmptyAfterDot() || getEnd() < toParse.length
							&& toParse[getEnd()].getLabel().equals(getLabelAfterDot()));
		}

		private void updateHeight(int newHeight) {
			if (newHeight > height) {
				height = newHeight;
			}
		}

	}

	/**
	 * First sets of each token's label, indexed by position; get returns null at position
	 * toParse.length and beyond.
	 */
	private class Lookahead {

		private final List<Set<L>> firsts = new ArrayList<Set<L>>();

		private Lookahead() {
			for (final S next : toParse) {
				firsts.add(grammar.getFirstSet(next.getLabel()));
			}
		}

		private Set<L> get(int end) {
			if (firsts.size() <= end) return null;
			return firsts.get(end);
		}
	}

	/**
	 * Makes each (position, label) prediction run at most once per parse; the first call returns
	 * true and later calls return false.
	 */
	private class RuleFilter {

		private final Set<PredictSignature> set = new HashSet<PredictSignature>();

		private boolean checkPredict(int dotPosition, L symbol) {
			final PredictSignature s = new PredictSignature(dotPosition, symbol);
			if (set.contains(s)) return false;
			set.add(s);
			return true;
		}

		private class PredictSignature {

			private final int dotPosition;

			private final L symbol;

			private PredictSignature(int dotPosition, L symbol) {
				this.dotPosition = dotPosition;
				this.symbol = symbol;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) return true;
				if (obj == null) return false;
				if (getClass() != obj.getClass()) return false;
				PredictSignature other = (PredictSignature) obj;
				if (dotPosition != other.dotPosition) return false;
				if (!symbol.equals(other.symbol)) return false;
				return true;
			}

			@Override
			public int hashCode() {
				final int prime = 1873;
				int result = 829;
				result = prime * result + dotPosition;
				result = prime * result + symbol.hashCode();
				return result;
			}

			@Override
			public String toString() {
				return symbol + " " + dotPosition;
			}
		}
	}

	private static final Logger log = Logger.getLogger(EarleyParser.class.getName());

	private final G grammar;

	private Chart chart;

	/**
	 * One stack per position; an item is pushed at its end position.
	 */
	private ListStack<DottedRule>[] agendas;

	private Lookahead lookahead;

	private RuleFilter filter;

	private S[] toParse;

	private boolean recover;

	private List<DottedRule> result;

	private Stopwatch predictWatch;

	private Stopwatch completeWatch;

	private Stopwatch scanWatch;

	/**
	 * Orders items by end position, then by text; only the debug output uses it.
	 */
	private final Comparator<? super DottedRule> DOT_RULE_COMP = new Comparator<EarleyParser<L, S, R, G, T>.DottedRule>() {

		@Override
		public int compare(DottedRule o1, DottedRule o2) {
			final int end1 = o1.getEnd();
			final int end2 = o2.getEnd();

			if (end1 == end2) {
				return o1.toString().compareTo(o2.toString());
			}
			return end1 > end2 ? 1 : -1;
		}

	};

	private static final String nl = System.getProperty("line.separator");

	public EarleyParser(G grammar) {
		this.grammar = grammar;
	}

	/**
	 * Resets all state through initVars with an empty array of the first token's runtime class;
	 * nothing happens if no tokens were ever parsed.
	 */
	public void clear() {
		if (toParse == null || toParse.length == 0) return;
		initVars((S[]) Array.newInstance(toParse[0].getClass(), 0));
	}

	/**
	 * Call only after parse, which sets result; trees from every result item are concatenated.
	 */
	public <F extends ITreeFactory<S, T>> List<T> getParseTrees(F factory) throws InterruptedException {
		ArrayList<T> parseTrees = new ArrayList<T>();
		for (DottedRule rule : result) {
			parseTrees.addAll(rule.makeTrees(factory));
		}
		return parseTrees;
	}

	/**
	 * Order matters: initVars must build the chart and agendas that the other steps fill. Returns
	 * true when the result is not empty, including a recovered cover rule.
	 */
	public boolean parse(S[] input) throws IOException, InterruptedException {
		initVars(input);
		initializeChart();
		loopAgenda();
		debugOut();
		return !(result = chart.getResult()).isEmpty();
	}

	public void setRecover(boolean rec) {
		recover = rec;
	}

	/**
	 * Only items new to the chart reach an agenda, which stops the loop from processing duplicates
	 * again.
	 */
	private boolean add(DottedRule rule) {
		if (!chart.add(rule)) return false;
		addToAgenda(rule);
		return true;
	}

	/**
	 * At each token position, predicts rules for every label in that token's first set, so
	 * fragments can start mid-input. The lookahead is non-null here because dotPosition is below
	 * toParse.length.
	 */
	private boolean addRecoverRules(int dotPosition) {
		boolean addedSomething = false;
		for (final L next : lookahead.get(dotPosition)) {
			for (final DottedRule r : getRulesByLHS(next, dotPosition)) {
				add(r);
				addedSomething = true;
			}
		}
		return addedSomething;
	}

	private void addToAgenda(DottedRule rule) {
		agendas[rule.getEnd()].push(rule);
	}

	private String agendaToString() {
		final StringBuilder builder = new StringBuilder();
		for (final ListStack<DottedRule> next : agendas) {
			builder.append(toString(next) + "\t");
			builder.append(System.getProperty("line.separator"));
		}
		return builder.toString();
	}

	/**
	 * Checks the rule's leading terminals against the input from inputIndex: empty terminals are
	 * skipped, and the check passes at the first nonterminal. For A -> "a" "b" C at 0 with input a
	 * x, it fails on "b".
	 */
	private boolean checkTerminalStretch(R rule, int inputIndex) {
		for (int rhs = 0; rhs < rule.getRHSCount(); rhs++) {
			final S symbol = rule.getRHS(rhs);
			if (symbol.isTerminal()) {
				if (symbol.isEmpty()) continue;
				if (inputIndex == toParse.length) return false;
				if (!symbol.getLabel().equals(toParse[inputIndex++].getLabel())) return false;
				continue;
			}
			return true;
		}
		return true;
	}

	/**
	 * Searches positions 0 up to the completor's start; triggersComplete keeps only active items
	 * ending exactly at that start. Each match is advanced over the completor's LHS up to the
	 * completor's end, and unification failures drop the match.
	 */
	private List<DottedRule> complete(DottedRule completor) {
		if (completor.isActive()) return Collections.emptyList();
		final List<DottedRule> completedRules = new ArrayList<DottedRule>();
		final int nextStart = completor.getStartIndex();

		for (int startPos = 0; startPos <= nextStart; startPos++) {
			for (final DottedRule toComplete : chart.getRules(startPos, completor.getLHSLabel())) {
				if (!completor.triggersComplete(toComplete)) continue;
				try {
					completedRules.add(makeDottedRule(toComplete, completor.rule.getLHS(), completor.getEnd()));
				} catch (UnificationFailedException e) {
					// a rule that fails to unify is not added
				}
			}
		}
		return completedRules;
	}

	private void debugOut() {
		if (!LogUtils.debugEnabled(log, Level.FINE)) return;
		String info = scanWatch.getReportString() + nl + completeWatch.getReportString() + nl
				+ predictWatch.getReportString();
		log.fine(info);
	}

	private int getInputLength() {
		return toParse.length + 1;
	}

	/**
	 * Returns nothing if this prediction was already made; otherwise it takes the grammar's rules
	 * for the label under that position's lookahead and creates dot-0 items that start and end at
	 * inputIndex.
	 */
	private List<DottedRule> getRulesByLHS(L symbol, int inputIndex) {
		if (!filter.checkPredict(inputIndex, symbol)) return Collections.emptyList();
		final List<DottedRule> returnList = new ArrayList<DottedRule>();
		for (final R rule : grammar.getRulesByLHS(symbol, lookahead.get(inputIndex))) {
			if (!checkTerminalStretch(rule, inputIndex)) continue;
			returnList.add(new DottedRule(rule, 0, inputIndex));
		}
		return returnList;
	}

	/**
	 * With recovery on, rules are also seeded at every token position before the main loop.
	 */
	private void initializeChart() throws IOException {
		for (final DottedRule r : getRulesByLHS(grammar.getStartLabel(), 0)) {
			add(r);
		}
		if (recover) {
			for (int dotPosition = 0; dotPosition < toParse.length; dotPosition++) {
				if (!addRecoverRules(dotPosition)) {
					log.warning("RECOVERING FAILED: Could not parse token \"" + toParse[dotPosition] + "\"");
				}
			}
		}

		log("### Initialize");
	}

	private void initVars(S[] input) {
		result = null;
		toParse = input;
		chart = new Chart();
		agendas = makeAgenda();
		lookahead = new Lookahead();
		filter = new RuleFilter();
		predictWatch = new Stopwatch("predict");
		completeWatch = new Stopwatch("complete");
		scanWatch = new Stopwatch("scan");
	}

	private void log(String string) throws IOException {
		if (!LogUtils.debugEnabled(log, Level.FINEST)) return;
		log.finest(string + nl + chart.toString() + nl + agendaToString());
	}

	/**
	 * Every step creates items that end at or after the current position, so an agenda that has
	 * been drained is never refilled. Predict applies when a nonterminal follows the dot, complete
	 * when the dot is at the end, and scan when a terminal follows the dot, so the short-circuit
	 * just skips checks once something was added.
	 */
	private void loopAgenda() throws IOException, InterruptedException {
		for (int inputIndex = 0; inputIndex < getInputLength(); inputIndex++) {
			DottedRule next;
			while ((next = popNextFromAgenda(inputIndex)) != null) {
				if (Thread.interrupted()) throw new InterruptedException();
				if (stepPredict(next) || stepComplete(next)) continue;
				stepScan(next);
			}
		}
	}

	private ListStack<DottedRule>[] makeAgenda() {
		final ListStack<DottedRule>[] returnVal = new ListStack[getInputLength()];

		for (int inputIndex = 0; inputIndex < returnVal.length; inputIndex++) {
			returnVal[inputIndex] = new ListStack<DottedRule>();
		}

		return returnVal;
	}

	/**
	 * Advances the parent over symbolToUnify, using the rule that unify returns for the lookahead
	 * at endInputIndex, and pushes a fresh child set. It throws instead of returning when
	 * unification fails.
	 */
	private DottedRule makeDottedRule(DottedRule parent, S symbolToUnify, int endInputIndex)
			throws UnificationFailedException {
		return new DottedRule(parent.rule.unify(parent.dot, symbolToUnify, lookahead.get(endInputIndex)),
				parent.dot + 1, parent.inheritSpans(endInputIndex), parent.height, parent.inheritRuleStack());
	}

	/**
	 * An empty terminal consumes no input, so the new boundary equals the parent's end and the
	 * rule is not unified.
	 */
	private DottedRule makeDottedRuleforEmptyInput(DottedRule parent) throws UnificationFailedException {
		return new DottedRule(parent.rule, parent.dot + 1, parent.inheritSpans(parent.getEnd()), parent.height,
				parent.inheritRuleStack());
	}

	private DottedRule popNextFromAgenda(int inputIndex) {

		final ListStack<DottedRule> rules = agendas[inputIndex];

		if (rules.isEmpty()) return null;

		return rules.pop();
	}

	private List<DottedRule> predict(DottedRule predictor) {
		if (!predictor.triggersPredict()) return Collections.emptyList();
		return getRulesByLHS(predictor.getLabelAfterDot(), predictor.getEnd());
	}

	/**
	 * The completor is linked to the stored item even when the completed item was a duplicate, so
	 * alternative derivations build up in one child set. Returns true only if a new item was
	 * added.
	 */
	private boolean stepComplete(DottedRule completor) throws IOException {
		completeWatch.start();
		boolean log = false;
		for (final DottedRule complete : complete(completor)) {
			if (add(complete)) {
				log = true;
			}
			chart.get(complete).addRuleLink(completor);
		}

		if (log) {
			log("### Complete");
		}
		completeWatch.stop();
		return log;
	}

	private boolean stepPredict(DottedRule predictor) throws IOException {
		predictWatch.start();

		boolean log = false;
		for (final DottedRule predict : predict(predictor)) {
			if (add(predict)) {
				log = true;
			}
		}

		if (log) {
			log("### Predict");
		}
		predictWatch.stop();
		return log;
	}

	/**
	 * Consumes a run of matching terminals at once, giving each a leaf link, and adds only the
	 * final item; for A -> "a" "b" C at 0 over input a b, only the item with dot 2 ending at 2
	 * enters the chart. A unification failure anywhere discards the whole run.
	 */
	private boolean stepScan(DottedRule scanTrigger) throws IOException {
		scanWatch.start();

		boolean log = false;

		if (!scanTrigger.triggersScan(toParse)) {
			scanWatch.stop();
			return log;
		}

		try {
			while (scanTrigger.triggersScan(toParse)) {
				scanTrigger = scanTrigger.isEmptyAfterDot()
						? makeDottedRuleforEmptyInput(scanTrigger)
						: makeDottedRule(scanTrigger, toParse[scanTrigger.getEnd()], scanTrigger.getEnd() + 1);
				scanTrigger.addRuleLink(scanTrigger.getDummyRule());
			}

			if (add(scanTrigger)) {
				log = true;
			}

			if (log) {
				log("### Scan");
			}
		} catch (UnificationFailedException e) {
			/*
			 * UnificationFailedExceptions are simply ignored here, as failing to unify a rule simply means
			 * that the rule shall not be added.
			 */
		}
		scanWatch.stop();

		return log;
	}

	/**
	 * A null collection prints as "{}", since agendas or maps may be absent in debug output.
	 */
	private String toString(Collection<DottedRule> set) {
		if (set == null) return "{}";

		final StringBuilder builder = new StringBuilder();
		builder.append("{");

		boolean first = true;

		for (final DottedRule next : set) {
			builder.append((first ? "" : ", ") + next.toString());
			first = false;
		}
		builder.append("}");

		return builder.toString();
	}

}
