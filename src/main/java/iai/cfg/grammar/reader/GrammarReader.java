/*
 * Reads grammar files into rule systems and turns them into rules for a Grammar. readDir visits
 * every ".gram" file of a directory in name order and calls read on each, and read scans one file
 * with the grammar charset and hands it to parse. Each non-blank line, with its "//" comment
 * removed, goes through readLine and becomes one RuleSystem in the systems list. That list grows
 * across every read call on the same reader, so getRules and readDir build rules from all systems
 * read so far, not just the last file.
 */
package iai.cfg.grammar.reader;

import iai.cfg.grammar.Grammar;
import iai.cfg.grammar.Rule;
import iai.globals.CharsetConstants;
import iai.resources.ResourcesParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Used for reading grammar files
 */
public class GrammarReader {

	/**
	 * Orders source constituents by rule number and then by position in the rule; two constituents
	 * with both equal compare as 0, so a sorted set built with it keeps only one of them.
	 */
	static class SLConstComparator implements Comparator<SLConstituent> {

		@Override
		public int compare(SLConstituent o1, SLConstituent o2) {
			if (o1.getRuleNumber() != o2.getRuleNumber()) {
				return o1.getRuleNumber() < o2.getRuleNumber() ? -1 : 1;
			} else if (o1.posInRule != o2.posInRule){
				return o1.posInRule < o2.posInRule ? -1 : 1;
			} else {
				return 0;
			}
		}
		
	}

	/**
	 * The same ordering as for source constituents, applied to target constituents.
	 */
	static class TLConstComparator implements Comparator<TLConstituent> {

		@Override
		public int compare(TLConstituent o1, TLConstituent o2) {
			if (o1.getRuleNumber() != o2.getRuleNumber()) {
				return o1.getRuleNumber() < o2.getRuleNumber() ? -1 : 1;
			} else if (o1.posInRule != o2.posInRule){
				return o1.posInRule < o2.posInRule ? -1 : 1;
			} else {
				return 0;
			}
		}
		
	}

	private static final Logger log = Logger.getLogger(GrammarReader.class
			.getName());

	private static final String GRAM = ".gram";

	/**
	 * Builds a new list holding each rule's clone, so the copies can be linked again without
	 * touching the originals.
	 */
	static List<SLRule> cloneSLRules(List<SLRule> rules) {
		List<SLRule> output = new ArrayList<SLRule>();
		for (SLRule next : rules) {
			output.add(next.clone());
		}
		return output;
	}

	static List<TLRule> cloneTLRules(List<TLRule> rules) {
		List<TLRule> output = new ArrayList<TLRule>();
		for (TLRule next : rules) {
			output.add(next.clone());
		}
		return output;
	}

	/**
	 * Returns the part before the first occurrence of sep, or the whole input if sep is absent;
	 * for example "S -> NP // note" becomes "S -> NP ".
	 */
	private static String getStringBefore(String input, String sep) {
		if (!input.contains(sep)) {
			return input;
		}
		return input.substring(0, input.indexOf(sep));
	}

	// rule systems read so far, one per grammar line
	private final List<RuleSystem> systems = new ArrayList<RuleSystem>();

	/**
	 * Each rule system yields one Rule per source-language rule, and the lists are joined in the
	 * order the systems were read.
	 */
	public List<Rule> getRules() throws ResourcesParseException {
		List<Rule> rules = new ArrayList<Rule>();
		for (RuleSystem sys : getSystems()) {
			rules.addAll(sys.makeRules());
		}
		return rules;
	}

	public List<RuleSystem> getSystems() {
		return systems;
	}

	public void read(File grammarFile) throws FileNotFoundException,
			ResourcesParseException {
		Scanner scanner =
				new Scanner(grammarFile, CharsetConstants.GRAMMAR_CHARSET
						.toString());
		try {
			parse(scanner);
		} finally {
			scanner.close();
		}
	}

	public Grammar readDir(File inputGrammarDir) throws FileNotFoundException,
			ResourcesParseException {
		Grammar gram = new Grammar();
		// The TreeSet sorts the matching file names, so files are read alphabetically and their
		// rules keep that order.
		for (String next : new TreeSet<String>(Arrays.asList(inputGrammarDir
				.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(GRAM);
					}
				})))) {
			File file = new File(inputGrammarDir, next);
			log.info("Reading grammar file " + file.getAbsolutePath() + " ...");
			read(file);
		}
		gram.addRules(getRules(), false);
		return gram;
	}

	/**
	 * Parses the grammar and stores the results.
	 * 
	 * @param s
	 *            the input grammar as a scanner.
	 */
	private void parse(Scanner s) throws ResourcesParseException {
		String line;
		int lineCount = 0;
		String origLine = "";
		while (s.hasNextLine()) {
			// Counts blank and comment-only lines too, so the numbers given to errors match the
			// physical lines of the file.
			lineCount++;
			origLine = s.nextLine();

			line = getStringBefore(origLine, "//");
			line = line.trim();
			if (!line.isEmpty()) {
				systems.add(readLine(line, lineCount, origLine));
			}
		}
	}

	private List<?> parseRuleString(String rulesString, boolean sl)
			throws ResourcesParseException {
		List<SLRule> slrules = new ArrayList<SLRule>();
		List<TLRule> tlrules = new ArrayList<TLRule>();

		List<List<String>> ruleStringList = tokenizeRulesString(rulesString);
		// ruleIndex and constIndex are stored in each constituent and later give the rule number
		// and the position in the rule that the comparators sort by.
		for (int ruleIndex = 0; ruleIndex < ruleStringList.size(); ruleIndex++) {
			List<String> constStringList = ruleStringList.get(ruleIndex);
			SLRule nextSLRule = new SLRule();
			TLRule nextTLRule = new TLRule();
			for (int constIndex = 0; constIndex < constStringList.size(); constIndex++) {
				String nextConst = constStringList.get(constIndex);
				if (sl) {
					nextSLRule.add(new SLConstituent(nextConst, ruleIndex,
							constIndex));
				} else {
					nextTLRule.add(new TLConstituent(nextConst, ruleIndex,
							constIndex));
				}
			}
			if (sl) {
				slrules.add(nextSLRule);
			} else {
				tlrules.add(nextTLRule);
			}
		}
		return sl ? slrules : tlrules;
	}

	// line is one grammar line with comments removed, origLine the raw line;
	// an optional trailing "[weight]" gives the weight of the rule system
	private RuleSystem readLine(String line, int ln, String origLine)
			throws ResourcesParseException {
		double freq;

		// The last space-separated token is taken as the weight when it starts with "["; for "A ->
		// b [0.5]" the weight is 0.5 and the line is cut to "A -> b", otherwise the weight is 0.
		int index = line.lastIndexOf(' ');
		String lastPart = line.substring(index).trim();
		if (!lastPart.startsWith("[")) {
			freq = 0;
		} else {
			freq = Double.parseDouble(lastPart.substring(1,
					lastPart.length() - 1));
			line = line.substring(0, index);
		}

		// split the rule in input and output
		String[] parts = line.split("<=>");
		try {
			if (parts.length != 2) {
				throw new ResourcesParseException(
						"Expected exactly one occurrence of <=>");
			}
			RuleSystem sys = new RuleSystem(freq, (List<SLRule>) parseRuleString(
					parts[0].trim(), true), (List<TLRule>) parseRuleString(parts[1]
					.trim(), false));
			sys.setLine(origLine);
			sys.getLineNumber(ln);
			return sys;
		} catch (ResourcesParseException e) {
			e.setLine(origLine);
			e.setLineNumber(ln);
			throw e;
		}
	}

	private List<List<String>> tokenizeRulesString(String input)
			throws ResourcesParseException {
		if (!input.contains("->")) {
			throw new ResourcesParseException("Expected \"->\" in " + input);
		}
		List<List<String>> allRules = new ArrayList<List<String>>();
		List<String> nextRule = new ArrayList<String>();
		allRules.add(nextRule);
		// The first "->" only separates the first left-hand side from its right-hand side. Each
		// later "->" takes the token just before it as the left-hand side of a new rule, so "S ->
		// NP VP VP -> V NP" gives [S, NP, VP] and [VP, V, NP].
		boolean first = true;
		Scanner scn = new Scanner(input);
		while (scn.hasNext()) {
			String nextConstituentString = scn.next().trim();
			if (!nextConstituentString.isEmpty()) {
				if (nextConstituentString.equals("->")) {
					if (first) {
						first = false;
					} else {
						String lhs = nextRule.remove(nextRule.size() - 1);
						nextRule = new ArrayList<String>();
						allRules.add(nextRule);
						nextRule.add(lhs);
					}
				} else {
					nextRule.add(nextConstituentString);
				}
			}
		}
		scn.close();
		return allRules;
	}
}
