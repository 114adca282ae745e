package iai.utils;

/**
 * 
 * Collects language specific functions, for example German specific rules that
 * get lemmas into some format that can be understood by some tool.
 * 
 */
public class LangUtils {

	public static String lemmaToTreeTagLemma(String lemma) {

		if (lemma.equals("sich"))
			return "er|es|sie";
		else if (lemma.equals("der") || lemma.equals("die") || lemma.equals("das"))
			return "d";
		else if (lemma.equals("jeder"))
			return "jed";
		else if (lemma.equals("jener"))
			return "jen";
		else if (lemma.equals("Sie"))
			return "Sie|sie|sie";
		else if (lemma.matches("^[0-9][0-9\\.,:-]*$"))
			return "@card@";
		else
			return lemma;
	}

	public static String treeTaglemmaToLemma(String lemma) {
		if (lemma.equals("er|es|sie"))
			return "sich";
		else if (lemma.equals("d"))
			return "der";
		else if (lemma.equals("jed"))
			return "jeder";
		else if (lemma.equals("jen"))
			return "jener";
		else if (lemma.equals("Sie|sie|sie"))
			return "Sie";
		else if (lemma.contains("|"))
			return lemma.substring(0, lemma.indexOf("|"));
		else
			return lemma;
	}

	private LangUtils() {
	}

}
