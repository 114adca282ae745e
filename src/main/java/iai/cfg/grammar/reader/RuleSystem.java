/*
 * Holds the source-language and target-language rules of one grammar line and turns the source
 * rules into weighted Rule objects. The constructor resolves each source constituent's id links to
 * target constituents, then records which source constituents share an id. makeRules then updates
 * the tags, sets the "ruleNo" features and builds one Rule per source rule. It also writes
 * "ruleLink" and link-order features on each source rule's left-hand side, so the target side is
 * carried inside the resulting rules.
 */
package iai.cfg.grammar.reader;

import iai.cfg.grammar.CorefSet;
import iai.cfg.grammar.Rule;
import iai.cfg.grammar.Symbol;
import iai.cfg.grammar.values.ConstOrderVal;
import iai.cfg.grammar.values.RuleLinkVal;
import iai.resources.ResourcesParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class RuleSystem implements Cloneable {
	
	/**
	 * Returns the 1-based rank of the constituent among itself and its co-linked constituents,
	 * ordered by rule number and position, or 0 when it has none. For example, a constituent at
	 * rule 1, position 2 that is co-linked to (0,1) and (1,1) sorts third and gets 3.
	 */
	private static int getCorefNumber(SLConstituent slInfo) {
		SortedSet<SLConstituent> corefs = new TreeSet<SLConstituent>(new GrammarReader.SLConstComparator());
		corefs.addAll(slInfo.coLinks);
		if (corefs.isEmpty()) return 0;
		corefs.add(slInfo);
		int number = 1;
		for (SLConstituent info : corefs) {
			if (info.equals(slInfo)) return number;
			number++;
		}
		return 0;
	}

	public final List<SLRule> slrules = new ArrayList<SLRule>();
	public final List<TLRule> tlrules = new ArrayList<TLRule>();
	
	public final double weight;

	private String line;
	private int lineNumber;
	
	/**
	 * linkInfos must run before setCoLinks. While the constructor runs, line is not set yet, so
	 * readLine fills in the line for its errors.
	 */
	RuleSystem(double weight, List<SLRule> slrules, List<TLRule> tlrules) throws ResourcesParseException {
		this.slrules.addAll(slrules);
		this.tlrules.addAll(tlrules);
		this.weight = weight;
		linkInfos();
		setCoLinks();
	}

	@Override
	public RuleSystem clone() {
		// The copy is rebuilt through the constructor, so links are resolved again on the cloned
		// rules; line and lineNumber are not copied.
		try {
			return new RuleSystem(weight, GrammarReader.cloneSLRules(slrules),
					GrammarReader.cloneTLRules(tlrules));
		} catch (ResourcesParseException e) {
			throw new RuntimeException("This should never happen!");
		}
	}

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
		RuleSystem other = (RuleSystem) obj;
		// Weights are compared bit for bit, matching hashCode; line and lineNumber take no part in
		// equality.
		if (Double.doubleToLongBits(weight) != Double
				.doubleToLongBits(other.weight)) {
			return false;
		}
		if (!slrules.equals(other.slrules) || !tlrules.equals(other.tlrules)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 1039;
		int result = 643;
		result = prime * result + slrules.hashCode();
		result = prime * result + tlrules.hashCode();
		long temp;
		temp = Double.doubleToLongBits(weight);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();
		for (SLRule info : slrules) {
			output.append(info.toString() + " ");
		}
		output.append("<=> ");
		for (TLRule info : tlrules) {
			output.append(info.toString() + " ");
		}
		return output.toString();
	}

	
	/**
	 * Stores the given line number for error messages.
	 */
	void getLineNumber(int lineCount) {
		lineNumber = lineCount;
	}

	List<Rule> makeRules() throws ResourcesParseException {
		// Tags are updated and rule numbers set before any Rule is built, because makeRule reads
		// each constituent's tag.
		updateTagsWithLinkInfo();
		setRuleNumbers();
		List<Rule> returnList = new ArrayList<Rule>();
		for (SLRule infos : slrules) {
			returnList.add(makeRule(infos));
		}
		return returnList;
	}

	void setLine(String origLine) {
		line = origLine;
	}

	private List<SLConstituent> getAllSlConstituents() {
		List<SLConstituent> returnList = new ArrayList<SLConstituent>();
		for (List<SLConstituent> rule : slrules) {
			returnList.addAll(rule);
		}
		return returnList;
	}

	private List<TLConstituent> getAllTlConstituents() {
		List<TLConstituent> returnList = new ArrayList<TLConstituent>();
		for (List<TLConstituent> rule : tlrules) {
			returnList.addAll(rule);
		}
		return returnList;
	}

	/**
	 * Searches the constituents of every target rule for the given id and raises a parse error if
	 * none matches.
	 */
	private TLConstituent getRuleInfo(int id, List<TLRule> rules)
			throws ResourcesParseException {
		for (TLConstituent info : getAllTlConstituents()) {
			if (info.id == id) {
				return info;
			}
		}
		throwEx("Could not find rule info that belongs to id " + id);
		return null;
	}

	private void linkInfos() throws ResourcesParseException {
		// link each source constituent to the target constituents it refers to by id
		for (SLConstituent slInfo : getAllSlConstituents()) {
			for (int nextLink : slInfo.getIdLinks()) {
				slInfo.constLinks.add(getRuleInfo(nextLink, tlrules));
			}
		}
		for(SLRule next : slrules){
			// The left-hand side of each source rule must link to exactly as many target
			// constituents as there are target rules.
			if(next.get(0).getConstLinks().size()!=tlrules.size()){
				throwEx("All sl rule lhss must be linked to all tl rule lhss.");
			}
		}
	}

	private ConstOrderVal makeConstOrder(SLRule slRule) {
		ConstOrderVal output = new ConstOrderVal();
		for (TLRule tlRule : tlrules) {
			// Both loops start at 1 to skip the left-hand sides, and the recorded positions are
			// 0-based on the right-hand sides. If source constituent 2 links to target position 1
			// of target rule 0, the call is addRuleLink(0, 1, 0).
			for (int j = 1; j < tlRule.size(); j++) {
				TLConstituent tlConst = tlRule.get(j);
				for (int i = 1; i < slRule.size(); i++) {
					if (slRule.get(i).getConstLinks().contains(tlConst)) {
						output.addRuleLink(tlConst.ruleNumber, i - 1, j - 1);
					}
				}
			}
		}
		return output;
	}

	private Rule makeRule(SLRule rule) throws ResourcesParseException {
		List<Symbol> newSymbols = new ArrayList<Symbol>();
		// The "ruleLink" and link-order features go onto the left-hand side before the loop below
		// collects the tags.
		Set<CorefSet> corefs = setRuleFeature(rule);
		rule.get(0).setLinkFeature(makeConstOrder(rule));
		for (SLConstituent constituent : rule) {
			try {
				corefs.addAll(constituent.getFixedCorefs(rule));
			} catch (ResourcesParseException e) {
				throwEx(e.getMessage());
			}
			newSymbols.add(constituent.getTag());
		}
		// A rule without symbols or with a terminal left-hand side is rejected.
		if (newSymbols.isEmpty() || newSymbols.get(0).isTerminal()) {
			throwEx("Left hand side of rule must be a non-terminal!");
		}
		return new Rule(newSymbols, corefs, weight);
	}

	private RuleLinkVal makeRuleLinkVal() {
		// Nests the target symbols as rule, then constituent, then the symbols of that
		// constituent.
		List<List<List<Symbol>>> data = new ArrayList<List<List<Symbol>>>();
		for (TLRule rule : tlrules) {
			List<List<Symbol>> ruleList = new ArrayList<List<Symbol>>();
			for (TLConstituent constituent : rule) {
				ruleList.add(constituent.getSymbols());
			}
			data.add(ruleList);
		}

		return new RuleLinkVal(data);
	}
	
	private void setCoLinks() {
		// Compares every pair of distinct source constituents across all source rules, which is
		// quadratic in their count, and adds each to the other's coLinks when they share an id.
		for (SLConstituent rCompare : getAllSlConstituents()) {
			for (SLConstituent rCompareWith : getAllSlConstituents()) {
				if (rCompare != rCompareWith) {
					if (shareElements(rCompare.idLinks, rCompareWith.idLinks)) {
						rCompare.coLinks.add(rCompareWith);
					}
				}
			}
		}
		
	}
	
	private Set<CorefSet> setRuleFeature(SLRule rule)
			throws ResourcesParseException {
		Set<CorefSet> returnSet = new HashSet<CorefSet>();
		for (SLConstituent cons : rule) {
			// One "ruleLink" coref set is made per constituent, holding its co-link numbers.
			CorefSet set = new CorefSet("ruleLink");
			for (Integer link : cons.getCoLinks(true)) {
				set.addPositive(link);
			}
			returnSet.add(set);
		}
		rule.get(0).setFeature("ruleLink", makeRuleLinkVal());
		return returnSet;
	}

	private void setRuleNumbers() {
		for (SLConstituent slInfo : getAllSlConstituents()) {
			if (slInfo.posInRule == 0) {
				// A left-hand side gets 0 when the system has a single source rule, otherwise its
				// rule number plus one, so two source rules get 1 and 2.
				slInfo.setFeature("ruleNo", slrules.size() == 1 ? 0 : slInfo
						.getRuleNumber() + 1);
			} else {
				// Get the number of the occurrence among the coreferring
				// constituents: a number between 1 and n, or 0 if there are none.
				slInfo.setFeature("ruleNo", getCorefNumber(slInfo));
			}
		}
	}

	private boolean shareElements(Set<Integer> set1, Set<Integer> set2) {
		// Works on a copy so the idLinks sets are not changed; removeAll returns true exactly when
		// the sets have an element in common.
		Set<Integer> testSet = new HashSet<Integer>(set1);
		return testSet.removeAll(set2);
	}

	private void throwEx(String string) throws ResourcesParseException {
		ResourcesParseException ex = new ResourcesParseException(string);
		// The line is attached only once setLine has been called.
		if (line != null) {
			ex.setLine(line);
			ex.setLineNumber(lineNumber);
		}
		throw ex;
	}

	private void updateTagsWithLinkInfo() {
		for (SLConstituent slInfo : getAllSlConstituents()) {
			slInfo.updateTagWithLinkInfo();
		}
	}
}
