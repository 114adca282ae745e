package iai.components.impl;

import iai.cfg.grammar.values.PosFreq;
import iai.globals.CharsetConstants;
import iai.langtools.SentUtils;
import iai.langtools.SentenceCopier;
import iai.resources.ResourcesParseException;
import iai.utils.CollectionUtils;
import iai.utils.FileUtils;

import ilsp.components.Server;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Logger;

/* nolasa komata likumu failu un apstrādā teikumus, kas padoti metodei
 * process(Sentence), pievienojot vai izņemot komatus pēc šiem likumiem 
 */
public class CommaHandler {
	
	/* komata likumu tabula */
	private final Collection<CommaRule> rules =
		new ArrayList<CommaRule>();
	/* komatiem pievienojamais tags (faila pirmā rinda) */
	private String tag;
	
	private static final Logger log =
		Logger.getLogger(CommaHandler.class.getName());
	
	/**
	 * A null file leaves no rules and a null tag, so process copies every entry with unchanged
	 * indices.
	 */
	public CommaHandler(final File input) throws
		FileNotFoundException, ResourcesParseException {
		
		if (input == null) {
			return;
		}
		
		log.info("Reading comma rule file " + input);
		final Scanner reader = FileUtils.getScanner(input, CharsetConstants.UTF8);
		
		/* pieņemam, ka fails ir kodēts UTF-8 */
		try {
		while (reader.hasNextLine()) {
			// The first trimmed line becomes the comma tag; every later line must be a rule, so a
			// blank line after it throws.
			final String line = reader.nextLine().trim();
			
			if (tag == null) {
				tag = line;
				continue;
			}
			
			// Rule line is tag-or-lemma, side, sign. Side R acts after the word, anything else
			// before; + inserts, anything else deletes. Example: "X R +" gives INSERT_AFTER.
			final String[] parts = line.split("\\s+");
			if (parts.length != 3) {
				throw new ResourcesParseException(
					"Could not parse line " + line);
			}
			
			final boolean insert = parts[2].equals("+");
			// Rules keep file order and getMatchingRule takes the first match, so earlier lines
			// win.
			rules.add(new CommaRule(parts[0],
				parts[1].equals("R") ?
				(insert ? Action.INSERT_AFTER : Action.DELETE_AFTER) :
				(insert ? Action.INSERT_BEFORE : Action.DELETE_BEFORE)));
		}
		} finally {
			reader.close();
		}
	}
	
	/* apstrādā teikuma struktūru, pievienojot vai noņemot komatus,
	 * un atgriež apstrādāto kopiju. */
	public Sentence process(final Sentence input) {
		
		/* struktūra (vārdu saraksts) pirms apstrādes (iegūstam no
		 * teikuma) */
		final List<List<Word>> origStruc = SentUtils.getWordStructure(input);
		// Sentinels let rules act at sentence edges; removeStartEnd strips the first and last
		// entries afterwards.
		addStartEnd(origStruc);
		
		/* struktūra (vārdu saraksts) pēc apstrādes (jāuzpildīta) */
		final List<List<Word>> processedStruc = new ArrayList<List<Word>>();
		
		// Running index shift from inserted (+1) and deleted (-1) commas, applied to every later
		// word. Example: inserting before index 3 gives the comma 3, the word 4.
		int offset = 0;
		for (int i = 0; i < origStruc.size(); i++) {
			
			final List<Word> word = origStruc.get(i);
			
			/* dabūjam vārdam atbilstošo likumu (vai null) */
			CommaRule rule = getMatchingRule(word);
			if (rule == null) {
				processedStruc.add(clone(word, offset));
				continue;
			} else {
				switch (rule.act) {
				case INSERT_BEFORE:
					processedStruc.add(getComma(word.iterator().next(), offset));
					offset++;
					processedStruc.add(clone(word, offset));
					break;
				case INSERT_AFTER:
					processedStruc.add(clone(word, offset));
					offset++;
					processedStruc.add(getComma(word.iterator().next(), offset));
					break;
				case DELETE_BEFORE:
					// Removes the previous entry only if it is all commas; the word then takes
					// over that comma's index.
					if (i == 0 || processedStruc.isEmpty() ||
						!isComma(processedStruc.get(processedStruc.size()-1))) {
						processedStruc.add(clone(word, offset));
					} else {
						offset--;
						processedStruc.remove(processedStruc.size()-1);
						processedStruc.add(clone(word, offset));
					}
					break;
				case DELETE_AFTER:
					// Consumes the following comma entry, which is never itself tested against the
					// rules.
					processedStruc.add(clone(word, offset));
					if ((i != origStruc.size()-1) &&
						(isComma(origStruc.get(i + 1)))) {
						offset--;
						i++;
					}
					break;
				default:
					break;
				}
			}
		}
		
		// Must mirror addStartEnd: both skip an empty structure or empty first entry, otherwise
		// real words would be dropped.
		removeStartEnd(processedStruc);
		
		final SentenceCopier cloner = new SentenceCopier(input);
		
		for (final List<Word> words : processedStruc) {
			cloner.add(words);
		}
		
		return cloner.getResult();
	}
	
	private void addStartEnd(final List<List<Word>> struc) {
		
		if (struc.isEmpty() || struc.get(0).isEmpty()) {
			log.warning("Found empty sentence!");
			return;
		}
		
		Word firstWd = struc.get(0).get(0);
		// Sentinels get sourceTag START or END so CommaRule.matches can fire on them.
		Word word = new Word(0, "START", "START", "START");
		word.setFeature("sourceTag", CollectionUtils.asList("START"));
		word.setClauseID(firstWd.getClauseID());
		word.setPhraseID(firstWd.getPhraseID());
		struc.add(0, CollectionUtils.asList(word));
		
		Word lastWd = struc.get(struc.size() - 1).get(0);
		word = new Word(0, "END", "END", "END");
		word.setFeature("sourceTag", CollectionUtils.asList("END"));
		word.setClauseID(lastWd.getClauseID());
		word.setPhraseID(lastWd.getPhraseID());
		struc.add(CollectionUtils.asList(word));
	}
	
	private List<Word> clone(final List<Word> struc, final int offset) {
		
		/* iet cauri struktūras vārdiem un izveidot to kopijas */
		final List<Word> output = new ArrayList<Word>();
		for (final Word word : struc) {
			output.add(getClone(word, offset));
		}
		return output;
	}
	
	private Word getClone(final Word word, final int offset) {
		final Word output = word.clone();
		output.setIndex(word.getIndex() + offset);
		return output;
	}
	
	private List<Word> getComma(final Word word, final int offset) {
		
		final int index = word.getIndex() + offset;
		// Each comma gets a fresh Server ID and uses the file's tag both as tag and as pos
		// feature.
		final Word output = new Word(Server.getInstance().getID(),
			",", ",", getCommaTag());
		output.setPhraseID(word.getPhraseID());
		output.setClauseID(word.getClauseID());
		output.setIndex(index);
		output.setFeature("pos", CollectionUtils.asList(new PosFreq(getCommaTag(), 1)));
		return CollectionUtils.asList(output);
	}
	
	private String getCommaTag() {
		return tag;
	}
	
	/* atgriež pirmo likumu, kas atbilst ievadītajam vārdam,
	 * vai null, ja neviens likums neatbilst vārdam. */
	private CommaRule getMatchingRule(final List<Word> struc) {
		
		for (final CommaRule rule : getTriggers()) {
			if (rule.matches(struc)) {
				return rule;
			}
		}
		return null;
	}
	
	/* atgriež komatu likumu kolekciju */
	private Collection<CommaRule> getTriggers() {
		return rules;
	}
	
	/* atgriež patiesu, ja visi saraksta vārdi ir komati */
	private boolean isComma(final List<Word> list) {
		for (final Word word : list) {
			if (!word.getLemma().equals(",")) {
				return false;
			}
		}
		
		return true;
	}
	
	/* noņem struktūras sākumu- un beigu-vārdus, kas ievietoti lai
	 * atvieglotu komatu apstrādi */
	private void removeStartEnd(final List<List<Word>> struc) {
		
		if (struc.isEmpty() || struc.get(0).isEmpty()) {
			return;
		}
		
		struc.remove(0);
		struc.remove(struc.size() - 1);
	}
	
	/* komatu apstrādes darbības */
	protected static enum Action {
		
		/* pievieno komatu pirms vārda */
		INSERT_BEFORE,
		/* pievieno komatu pēc vārda */
		INSERT_AFTER,
		/* nodzēš komatu pirms vārda */
		DELETE_BEFORE,
		/* nodzēš komatu pēc vārda */
		DELETE_AFTER
	}
	
	/**
	 * Reprezentē komata likumu: avota valodas tagu vai lemmu un
	 * vienu {@link Action}.
	 */
	private static class CommaRule {
		
		private final String slTag;
		/* darbība, ko veic, ja likums atbilst vārdam */
		private final Action act;
		
		protected CommaRule(final String slTag, final Action act) {
			this.slTag = slTag;
			this.act = act;
		}
		
		@Override
		public String toString() {
			return slTag+" "+act;
		}
		
		/* atgriež patiesu, ja vārda vienīgais tags sākas ar komata
		 * likuma tagu vai vārds satur vienu leksēmu ar tādu pašu
		 * lemmu kā komata likuma tags. */
		private boolean matches(final List<Word> struc) {
			
			// process reaches this for every entry whenever a rule exists, so an empty word list
			// throws there.
			if (struc.isEmpty()) {
				throw new IllegalArgumentException();
			}
			final Word first = struc.iterator().next();
			
			// Prefix match on a single source tag, e.g. rule X matches a lone tag Xy; several tags
			// fall through.
			final Object slTags = first.getFeature("sourceTag");
			if (slTags != null) {
				@SuppressWarnings("unchecked")
				final Collection<String> tags = (Collection<String>) slTags;
				if ((tags.size() == 1) &&
					tags.iterator().next().startsWith(this.slTag)) {
					return true;
				}
			}
			
			// Exact lemma match, only when exactly one source word is attached.
			final Object slWords = first.getFeature("sourceWd");
			if (slWords != null) {
				@SuppressWarnings("unchecked")
				final Collection<Word> words = (Collection<Word>) slWords;
				if ((words.size() == 1) &&
					words.iterator().next().getLemma().equals(this.slTag)) {
					return true;
				}
			}
			
			return false;
		}
	}
}
