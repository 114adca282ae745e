package ilsp.pmg.components;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.phraseAligner.core.LangAttributes;
import ilsp.phraseAligner.resources.PhraseAlignerPaths;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rewrites word tags in place, using the tag fixer named for this language pair in tagFixer.xml.
 * Every fixer returns the same Document it was given, with its Word tags changed.
 */
public class TagFixer extends LangAttributes {

	
	/// the list contains the possible tags of every case:
	///"Nm":Nominative, "Ge":Genitive, "Ac":Accusative, "Da":Dative,  "Vo": Vocative 
	private final String GENDER_TAGS[]= {"Ma","Fe","Ne"};
	/**
	 * getFeature compares whole tag parts, ignoring case, and returns the first match in tag
	 * order, so the order of these arrays does not matter.
	 */
	private final String NUMBER_TAGS[]= {"Sg","Pl"};
	private final String CASE_TAGS[]= {"Nm","Ge","Ac","Da","Vo"};
	
	
	/**
	 * The PoS values that fixGroup2 replaces. Matching is by whole PoS, ignoring case, through
	 * hasPoS.
	 */
	private final String replacementPoS_Rg_ABBR_DATE_DIG[]= {"Rg", "ABBR", "DATE", "DIG" };

	
	private static final String TAG_FIXER_NAME="tagFixer";
	
	private Language sLang;
	private Language tLang;
	

	/**
	 * Stays null if the file cannot be read or has no element for this language pair. In that case
	 * fixTags returns every document unchanged.
	 */
	private String tagFixerString = null;

	public TagFixer(Language sLang, Language tLang) {
		this.sLang = sLang;
		this.tLang = tLang;
		
		/// Load the language part languageAttributes (tags information) 
		String path = PhraseAlignerPaths.getInstance(sLang, tLang).getSrcLangAttributesPath();
		loadAttributes(path);
		
		/// Load variables 
		try {
			// An IOException from getCanonicalPath skips the load, so tagFixerString stays null.
			loadFromFile(Paths.getPMGPath().getCanonicalPath() + "/TagFixer/tagFixer.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * This method fix the tags of a document according to its type. 
	 * 
	 * 
	 * @param document
	 * @return
	 */
	public Document fixTags(Document document) {

		//If a tagFixerString  does not exist, by default, the native tags are used (unfixed Group 0) 
		if (tagFixerString == null)
			return document;
		
		// Select the tag fixer 
		if (tagFixerString.equalsIgnoreCase("Group0"))
			return fixGroup0(document);
		else 
		if (tagFixerString.equalsIgnoreCase("Group1"))
			return fixGroup1(document);
		else 
			if (tagFixerString.equalsIgnoreCase("Group2"))
				return fixGroup2(document);
			else 
				if (tagFixerString.equalsIgnoreCase("Group3"))
					return fixGroup3(document);			
				else 
					if (tagFixerString.equalsIgnoreCase("Group4"))
						return fixGroup4(document);
					else 
						if (tagFixerString.equalsIgnoreCase("Group5"))
							return fixGroup5(document);
				
						else 
							if (tagFixerString.equalsIgnoreCase("Group7"))
								return fixGroup7(document);
							else 
								if (tagFixerString.equalsIgnoreCase("Group9"))
										return fixGroup9(document);
								else if (tagFixerString.equalsIgnoreCase("Group10"))
										return fixGroup10(document);
								else 
									if (tagFixerString.equalsIgnoreCase("Group11"))
											return fixGroup11(document);
									else 
										if (tagFixerString.equalsIgnoreCase("Group12"))
											return fixGroup12(document);
										else if (tagFixerString.equalsIgnoreCase("Group13"))
												return fixGroup13(document);
										else 
											if (tagFixerString.equalsIgnoreCase("Group14"))
												return fixGroup14(document);
											else if (tagFixerString.equalsIgnoreCase("Group15"))
												return fixGroup15(document);
											else if (tagFixerString.equalsIgnoreCase("Element0"))
												return fixElement0(document);
											else if (tagFixerString.equalsIgnoreCase("Element1"))
												return fixElement1(document);
											else if (tagFixerString.equalsIgnoreCase("Element2"))
												return fixElement2(document);
											else if (tagFixerString.equalsIgnoreCase("Element3"))
												return fixElement3(document);
											else if (tagFixerString.equalsIgnoreCase("Element4"))
												return fixElement4(document);
											else if (tagFixerString.equalsIgnoreCase("Element5"))
												return fixElement5(document);
											else if (tagFixerString.equalsIgnoreCase("Element6"))
												return fixElement6(document);
											else if (tagFixerString.equalsIgnoreCase("Element7"))
												return fixElement7(document);
											else if (tagFixerString.equalsIgnoreCase("Element8"))
												return fixElement8(document);
											else if (tagFixerString.equalsIgnoreCase("Element9"))
												return fixElement9(document);
											else if (tagFixerString.equalsIgnoreCase("Element11"))
												return fixElement11(document);
											else if (tagFixerString.equalsIgnoreCase("Element12"))
												return fixElement12(document);
											else if (tagFixerString.equalsIgnoreCase("Element13"))
												return fixElement13(document);
											else {
									// Any name without a branch, such as Group6, Group8 or
									// Element10, ends here and the document is returned unchanged.
									System.out.print("\nWARNING: The Tagfixer \"" + tagFixerString + "\" is unknown.\n");
								}
		return document;
	}

	@Override
	public String[] splitTag(String fullTag) {
		// Each part's first letter is uppercased. Every part must be non-empty, or substring(0,1)
		// throws. Since getFeature and replaceTags both work on these capitalized parts,
		// replaceTags can compare them with a case-sensitive equals.
		String[] parts = super.splitTag(fullTag);
		for (int i = 0; i < parts.length; i++) {
			String temp = parts[i].substring(0,1).toUpperCase();
			parts[i] = temp+parts[i].substring(1);
		}
		return parts;
	}
	
	/**
	 * Group 0: the native tags are kept unchanged.
	 * 
	 * 
	 * @param document
	 * @return
	 */
	private Document fixGroup0(Document document) {
		System.out.print("\nThe classic Tags(unfixed), Group0");
		return document;
	}
	
	/**
	 * Only prints a reminder that the cases must be removed from the RegEx;
	 * the document is returned unchanged.
	 * 
	 * @param document
	 * @return
	 */
	private Document fixGroup1(Document document) {
		System.out.print("WARNING: Remove the cases from the RegEx");
		 return document;
	}
	
	/**
	 *No[un] PoS do not have the gender attribute. 
	 *We will use the context information to select between Nom and Gen words.
	 * 
	 * 
	 * @param document
	 * @return
	 */
	private Document fixGroup2(Document document) {

		// Rg, ABBR, DATE and DIG --> NoCmMaPlAc
		String replacedTag = "NoCmMaPlAc";
		System.out.print("\nFixing Tags of Group 2");
		System.out.print("\n" + Arrays.toString(replacementPoS_Rg_ABBR_DATE_DIG) + " --> No[un]");
		return replacePoS2CaseNeigh(document, replacementPoS_Rg_ABBR_DATE_DIG, replacedTag);
	}

	/**
	 * Replaces Nm[xy] with Aj[xy] and Pn[xy] with No[xy].
	 * 
	 * @param document
	 * @return
	 */
	private Document fixGroup3(Document document) {
		
		System.out.print("\nFixing Tags of Group 3");

		// Nm[xy]->Aj[xy]
		System.out.print("\nNm[xy]->Aj[xy] && pn[xy]->no[xy]");
		
		document = replaceNm2Aj(document);

		// Pn[xy]->No[xy]
		document = replacePn2No(document);

		return document;
	}

	
	/**
	 * GROUP 4: Apply Groups 2&3
	 * @param document
	 * @return
	 */
	private Document fixGroup4(Document document) {

		System.out.print("\nFixing Tags of Group 4(groups2&3)");

		document = fixGroup2(document);
		document = fixGroup3(document);

		return document;
	}
	
	private Document fixGroup5(Document document) {

		System.out.print("\nFixing Tags of Group 5(groups1&2&3)");

		// fixGroup1 only prints, so the result is the same as fixGroup4.
		document = fixGroup1(document);
		document = fixGroup2(document);
		document = fixGroup3(document);

		return document;
	}
	/**
	 * GROUP 7: Apply Group2 && Nm[x]->aj[x] 
	 * @param document
	 * @return
	 */
	private Document fixGroup7(Document document) {
		System.out.print("\nFixing Tags of Group 7(Group2 &&Nm[x]->aj[x])");

		document = fixGroup2(document);
		document = replaceNm2Aj(document);

		return document;
	}
	/**
	 * Replaces Rg with No[xy] and DIG with Aj[xy] using the context,
	 * Nm with Aj or No, and passive VbMnPp with Aj.
	 * 
	 * 
	 * @param document
	 * @return
	 */
	private Document fixGroup9(Document document) {
		
		System.out.print("\nFixing Tags of Group 9");

		/// Rg->No
		System.out.print("\nRg --> No[xy]");
		String replacedTagNo = "NoCmMaSgAc";		
		String replacementPoS_Rg[]= {"Rg" };
		// Rg runs before DIG. A DIG word can then take its features from an Rg neighbour that
		// already carries a case.
		document = replacePoS2CaseNeigh(document, replacementPoS_Rg, replacedTagNo);
		
		///DIG->Aj
		System.out.print("\nDIG --> Aj[xy]");
		String replacedTagAj = "AjBaMaSgAc";
		String replacementPoS_DIG[]= {"DIG" };
		document = replacePoS2CaseNeigh(document, replacementPoS_DIG, replacedTagAj);

		System.out.print("\nNm...Aj --> Aj[xy]");
		// This must run before replaceNm2No, which converts every remaining Nm word. In the other
		// order, the Nm tags ending in Aj would already have become No.
		document = replaceNm_Aj2Aj(document);
		
		System.out.print("\nNm...(!Aj) --> No[xy]");
		document = replaceNm2No(document);
		
		System.out.print("\nVbMnPp...Pv.. --> Aj[xy]");
		document = replaceVbMnPp_Pv2Aj(document);

		return document;
	}
	
	/**
	 *  Apply all the options of Group 9 except the two replacements
	 *  Rg-->No, DIG-->Aj
	 *  
	 * @param document
	 * @return
	 */
	private Document fixGroup10(Document document) {
		
		System.out.print("\nFixing Tags of Group 10");


		System.out.print("\nNm...Aj --> Aj[xy]");
		document = replaceNm_Aj2Aj(document);
		
		System.out.print("\nNm...(!Aj) --> No[xy]");
		document = replaceNm2No(document);
		
		System.out.print("\nVbMnPp...Pv.. --> Aj[xy]");
		document = replaceVbMnPp_Pv2Aj(document);

		return document;
	}

	/**
	 * Apply Element 11&Element 12
	 * 
	 * @param document
	 * @return
	 */
	private Document fixGroup11(Document document) {

		System.out.print("\nFixing Tags of Group 11");

		document = fixElement11(document);
		document = fixElement12(document);

		return document;
	}
	
	/**
	 * Apply Element 9&Element 12
	 * @param document
	 * @return
	 */
	private Document fixGroup12(Document document) {

		System.out.print("\nFixing Tags of Group 12");

		document = fixElement9(document);
		document = fixElement12(document);

		return document;
	}
	/**
	 * Apply Element 12(AsPpPa-->At)&Element 13
	 * @param document
	 * @return
	 */
	private Document fixGroup13(Document document) {

		System.out.print("\nFixing Tags of Group 13");

		document = fixElement12(document);
		document = fixElement13(document);

		return document;
	}

	/**
	 * Apply Group14=Elements(1,9,12)
	 * 
	 * @param document
	 * @return
	 */
	private Document fixGroup14(Document document) {

		System.out.print("\nFixing Tags of Group 14");

		document = fixElement1(document);
		document = fixElement9(document);
		document = fixElement12(document);

		return document;
	}
	
	/**
	 * Apply Group15=Element(0&2)
	 * 
	 * @param document
	 * @return
	 */
	private Document fixGroup15(Document document) {

		System.out.print("\nFixing Tags of Group 13");

		document = fixElement0(document);
		document = fixElement2(document);

		return document;
	}
	/**
	 * Select this option if PoS Rg is commonly used as No[un].
	 * 
	 * @param document
	 * @return
	 */
	private Document fixElement0(Document document) {
		
		System.out.print("\nFixing Tags of Element 0");

		/// Rg->No
		System.out.print("\nRg --> No[xy]");
		String replacedTagNo = "NoCmMaSgAc";		
		String replacementPoS_Rg[]= {"Rg" };
		document = replacePoS2CaseNeigh(document, replacementPoS_Rg, replacedTagNo);
		
		return document;
	}

	/**
	 * Replaces Nm tags ending in Aj with Aj[xy] and the other Nm tags with No[xy].
	 */
	private Document fixElement1(Document document) {
		
		System.out.print("\nFixing Tags of Element 1");

		System.out.print("\nNm...Aj --> Aj[xy]");
		// Same order as in fixGroup9: the Aj-ending Nm words are taken out before replaceNm2No
		// handles the rest.
		document = replaceNm_Aj2Aj(document);
		
		System.out.print("\nNm...(!Aj) --> No[xy]");
		document = replaceNm2No(document);
		
	
		return document;
	}

	/**
	 * Replaces PoS DIG with Aj[xy], taking the features from a preceding word.
	 */
	private Document fixElement2(Document document) {
		
		System.out.print("\nFixing Tags of Element 2");

		///DIG->Aj
		System.out.print("\nDIG --> Aj[xy]");
		String replacedTagAj = "AjBaMaSgAc";
		String replacementPoS_DIG[]= {"DIG" };
		document = replacePoS2CaseNeigh(document, replacementPoS_DIG, replacedTagAj);

		return document;
	}

	/**
	 * Select this option if PoS Vb Mn is replaced by Aj
	 */
	private Document fixElement3(Document document) {
		
		System.out.print("\nFixing Tags of Element 3");
		System.out.print("\nVbMnPp...Pv.. --> Aj[xy]");
		document = replaceVbMnPp_Pv2Aj(document);

		return document;
	}

	/**
	 *  Replaces PoS Rg with NoCmMaSgAc.
	 */
	private Document fixElement4(Document document) {
		
		System.out.print("\nFixing Tags of Element 4");
	
		/// all Rg-> NoCmMaSg
	
		String replacementPoS[]= {"Rg" };
		// Every Rg word gets this fixed tag, with no neighbour lookup. fixElement0 does the same
		// swap but borrows gender, number and case from a preceding word.
		String replacedTag ="NoCmMaSgAc";
		System.out.print("Rg-->"+replacedTag);
		
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in the sentence
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				if ( hasPoS(word, replacementPoS)) {
					System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word +
				" was replaced by [" + replacedTag + "]");
					word.setTag(replacedTag);
				}
				
			}
		}
	
		return document;
	}
	
	/**
	 *  Replaces PoS DIG with NoCmMaSgAc.
	 */
	private Document fixElement5(Document document) {
		
		System.out.print("\nFixing Tags of Element 5");
	
		String replacementPoS[]= {"DIG" };
		
	
		String replacedTag ="NoCmMaSgAc";
		System.out.print("DIG-->"+replacedTag);
		
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in the sentence
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				if ( hasPoS(word, replacementPoS)) {
					System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word +
				" was replaced by [" + replacedTag + "]");
					word.setTag(replacedTag);
				}
				
			}
		}
	
		return document;
	}

	
	/**
	 * Select this option if PoS Nm is replaced by Aj
	 * 
	 */
	private Document fixElement6(Document document) {

		System.out.print("\nFixing Tags of Element 6");

		return replaceNm2Aj(document);
	}

	/**
	 * Select this option if PoS pn[xy] are replaced by no[un]
	 * 
	 */
	private Document fixElement7(Document document) {

		System.out.print("\nFixing Tags of Element 7");

		return replacePn2No(document);
	}

	
	/**
	 * Replaces PoS Rg with NoCmMaSgNm.
	 * 
	 */
	private Document fixElement8(Document document) {

		System.out.print("\nFixing Tags of Element 8");
			
		/// all Rg-> NoCmMaSg
	
		String replacementPoS[]= {"Rg" };
		// Same as fixElement4 except that the fixed case is Nm, not Ac.
		String replacedTag ="NoCmMaSgNm";
		System.out.print("Rg-->"+replacedTag);
		
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in the sentence
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				if ( hasPoS(word, replacementPoS)) {
					System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + replacedTag + "]");
					word.setTag(replacedTag);
				}
				
			}
		}
	
		return document;
	}
	
	/**
	 * Select this option if PoS DIG is tagged as No[un] Nm
	 */
	
	private Document fixElement9(Document document) {
		
		System.out.print("\nFixing Tags of Element 9");
			
		/// DIG -> NoCmMaSgNm
		String replacementPoS[]= {"DIG" };
		// A fixed tag for every DIG word. fixElement13 instead borrows the features from a
		// neighbour.
		String replacedTag ="NoCmMaSgNm";
		System.out.print("DIG-->"+replacedTag);
		
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in the sentence
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				if ( hasPoS(word, replacementPoS)) {
					System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + replacedTag + "]");
					word.setTag(replacedTag);
				}
				
			}
		}
	
		return document;
	}

	/**
	 * Select this option if POS VbMnPp[xy] is overused instead of Aj[xy]
	 * 
	 * @param document
	 * @return
	 */
	private Document fixElement11(Document document) {
		System.out.print("\nFixing Tags of Element 11");
		System.out.print("\nVbMnPp[xy] --> Aj[xy]");
		document = replaceVbMnPp2Aj(document);
		return document;


	}
	/**
	 * Select this option if POS AsPpPa [x/y] is overused instead of At[x/y]
	 * 
	 * @param document
	 * @return
	 */
	private Document fixElement12(Document document) {
		System.out.print("\nFixing Tags of Element 12");
		System.out.print("\nAsPpPa[xy] --> At[xy]");
		document = replaceAsPpPa2At(document);


		return document;


	}
	/**
	 * Select only this option if POS DIG should be tagged as No
	 * 
	 * @param document
	 * @return
	 */
	private Document fixElement13(Document document) {
		System.out.print("\nFixing Tags of Element 13");
		///DIG->No
		System.out.print("\nDIG --> No[xy]");
		// This template keeps its own Ma, Sg and Ac wherever the neighbour lacks that feature, or
		// when no neighbour with a case exists.
		String replacedTagNo = "NoCmMaSgAc";
		String replacementPoS_Rg[]= {"DIG" };
		document = replacePoS2CaseNeigh(document, replacementPoS_Rg, replacedTagNo);
		return document;
		
	}

	/**
	 * This method tries to fix the gender, number, and case features.
	 * @param document
	 * @return
	 */
	private Document replacePoS2CaseNeigh(Document document, String replacementPoS[], String replacedTagForm) {
		
		/// Search sentence by sentence 
		for (Element e: document) {
			// The document must hold only Sentence elements, and each sentence only Word elements,
			// or these casts throw.
			Sentence sent = (Sentence) e;
			/// Search word by word in 
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				if ( hasPoS(word, replacementPoS)) {
					/// Fix the Tag 
					/// Take means that case, number, and gender from this word separately
					/// 1)Search for the last case tag 
					/// 
					Word previousWord = getPreviousPoS(sent, word);
					// With no preceding word that has a case, the template is used exactly as
					// given.
					String newTag = replacedTagForm;
					if (previousWord != null) {
						System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word +
								" uses the case of "+ previousWord + "[" + previousWord.getTag() + "]");
						
						/// Gender 
						String genderTag = getFeature(replacedTagForm,GENDER_TAGS);
						// Gender, number and case are copied one by one. Each feature the
						// neighbour lacks keeps the template's value. For example, if the
						// neighbour's parts include Fe, Pl and Ge, NoCmMaSgAc becomes NoCmFePlGe.
						String genderTagReplacement = getFeature(previousWord.getTag(),GENDER_TAGS);
						newTag = replaceTags(replacedTagForm, genderTag, genderTagReplacement);
						/// Number
						String numberTag = getFeature(replacedTagForm,NUMBER_TAGS);
						String numberTagReplacement = getFeature(previousWord.getTag(),NUMBER_TAGS);
						newTag = replaceTags(newTag, numberTag, numberTagReplacement);

						String caseTag = getFeature(replacedTagForm,CASE_TAGS);
						String caseTagReplacement = getFeature(previousWord.getTag(),CASE_TAGS);
						newTag = replaceTags(newTag, caseTag, caseTagReplacement);
					}
			
					System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + newTag + "]");
						
					// Tags are changed during the scan. A word replaced earlier in the sentence
					// therefore carries its new tag when a later word looks back at it.
					word.setTag(newTag);
				}
				
			}
		}
		return document;
	}

	/**
	 * 
	 * Return the nearest of the (up to four) words before lastWord that has a case
	 * category, or null if there is none.
	 * 
	 * @param sent
	 * @param lastWord
	 * @return
	 */
	private Word getPreviousPoS(Sentence sent, Word lastWord) {
		/// reverse order of search
		for (int i=sent.getWords().size()-1; i>=0;i--) {
			// The word is found by identity, not equals, scanning from the end of the sentence.
			Word word = (Word) sent.getWords().get(i);
			if (lastWord == word) {
				/// Check sequentialy the previous four words
				if (i>=1) {
					// Checks the nearest word first and at most four words back. Only a case part
					// is required, so the returned word may lack a gender or a number. Returns
					// null for the first word of a sentence.
					word = (Word) sent.getWords().get(i-1);
					String genderTagReplacement = getFeature(word.getTag(),CASE_TAGS);
					if (genderTagReplacement != null)
						return word;
				}
				if (i>=2) {
					word = (Word) sent.getWords().get(i-2);
					String genderTagReplacement = getFeature(word.getTag(),CASE_TAGS);
					if (genderTagReplacement != null)
						return word;
				}
				if (i>=3) {
					word = (Word) sent.getWords().get(i-3);
					String genderTagReplacement = getFeature(word.getTag(),CASE_TAGS);
					if (genderTagReplacement != null)
						return word;
				}
				if (i>=4) {
					word = (Word) sent.getWords().get(i-4);
					String genderTagReplacement = getFeature(word.getTag(),CASE_TAGS);
					if (genderTagReplacement != null)
						return word;
				}
			}
		    
		}
		return null;
	}

	/**
	 * Replace PoS Nm with Adjective 
	 * @param document
	 * @return
	 */
	private Document replaceNm2Aj(Document document) {
		String replacementPoS[]= {"Nm" };
		// Only the Ma, Pl and Nm parts act as slots that the word's own features fill. Ba and the
		// Aj PoS always stay.
		String baseTagForm = "AjBaMaPlNm";
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in 
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				if ( hasPoS(word, replacementPoS)) {
					/// Fix the Tag 
						/// Take means that case, number, and gender from this word separately
						
						/// Gender 
						String genderTag = getFeature(baseTagForm,GENDER_TAGS);
						String genderTagReplacement = getFeature(word.getTag(),GENDER_TAGS);
						String newTag = replaceTags(baseTagForm, genderTag, genderTagReplacement);
						/// Number
						String numberTag = getFeature(baseTagForm,NUMBER_TAGS);
						String numberTagReplacement = getFeature(word.getTag(),NUMBER_TAGS);
						newTag = replaceTags(newTag, numberTag, numberTagReplacement);

						String caseTag = getFeature(baseTagForm,CASE_TAGS);
						String caseTagReplacement = getFeature(word.getTag(),CASE_TAGS);
						newTag = replaceTags(newTag, caseTag, caseTagReplacement);
					
						System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + newTag + "]");
						
						word.setTag(newTag);
				}
			
			}
		}
		return document;
	}

	/**
	 * Replace PoS Nm with Noun 
	 * @param document
	 * @return
	 */
	private Document replaceNm2No(Document document) {
		String replacementPoS[]= {"Nm" };
		String baseTagForm = "NoCmMaSgAc";
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in 
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				if ( hasPoS(word, replacementPoS)) {
					/// Fix the Tag 
						/// Take means that case, number, and gender from this word separately
						
						/// Gender 
						String genderTag = getFeature(baseTagForm,GENDER_TAGS);
						String genderTagReplacement = getFeature(word.getTag(),GENDER_TAGS);
						String newTag = replaceTags(baseTagForm, genderTag, genderTagReplacement);
						/// Number
						String numberTag = getFeature(baseTagForm,NUMBER_TAGS);
						String numberTagReplacement = getFeature(word.getTag(),NUMBER_TAGS);
						newTag = replaceTags(newTag, numberTag, numberTagReplacement);

						String caseTag = getFeature(baseTagForm,CASE_TAGS);
						String caseTagReplacement = getFeature(word.getTag(),CASE_TAGS);
						newTag = replaceTags(newTag, caseTag, caseTagReplacement);
					
						System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + newTag + "]");
						
						word.setTag(newTag);
				}
			
			}
		}
		return document;
	}

	/**
	 * Return the newTag. The searched regExPart is replaced, if found, 
	 * with the replacementPart. If the replacementPart is null nothing is replaced.
	 * 
	 * @param tag
	 * @param regExPart
	 * @param replacementPart
	 * @return
	 */
	private String replaceTags(String tag, String regExPart, String replacementPart) {
		// Suppose splitTag gives No, Cm, Ma, Sg, Ac. Then replaceTags(tag, "Ma", "Fe") returns
		// NoCmFeSgAc.
		String partsTag[] = splitTag(tag);
		///Initially, the first part of the tag is placed in the newTag
		String newTag = partsTag[0];
		// Part 0 is always copied unchanged, so the PoS is never replaced. Every later part equal
		// to regExPart is replaced, not just the first.
		for (int i=1;i<partsTag.length;i++) {
			// A null regExPart never matches, and a null replacementPart keeps the part. Either
			// way the tag comes back unchanged.
			if (partsTag[i].equals(regExPart) && replacementPart!=null)
				newTag +=replacementPart; 
			else 
				newTag +=partsTag[i]; 
		}
		return newTag;
	}

	/**
	 * Replace pronoun PoS with noun 
	 * @param document
	 * @return
	 */
	private Document replacePn2No(Document document) {
		String replacementPoS[]= {"Pn" };
		String baseTagForm = "NoCmFeSgNm";
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in 
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				if ( hasPoS(word, replacementPoS)) {
					/// Fix the Tag 
						/// Take means that case, number, and gender from this word separately
						
						/// Gender 
						String genderTag = getFeature(baseTagForm,GENDER_TAGS);
						String genderTagReplacement = getFeature(word.getTag(),GENDER_TAGS);
						String newTag = replaceTags(baseTagForm, genderTag, genderTagReplacement);
						/// Number
						String numberTag = getFeature(baseTagForm,NUMBER_TAGS);
						String numberTagReplacement = getFeature(word.getTag(),NUMBER_TAGS);
						newTag = replaceTags(newTag, numberTag, numberTagReplacement);

						/// Case
						String caseTag = getFeature(baseTagForm,CASE_TAGS);
						String caseTagReplacement = getFeature(word.getTag(),CASE_TAGS);
						newTag = replaceTags(newTag, caseTag, caseTagReplacement);
					
						System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + newTag + "]");
						
						word.setTag(newTag);
				}
			
			}
		}
		return document;
	}

	/**
	 * Replace PoS Nm with PoS Adjective 
	 * @param document
	 * @return
	 */
	private Document replaceNm_Aj2Aj(Document document) {
		// PoS Nm is replaced with Aj if the tag ends with "Aj"
		String replacementPoS[]= {"Nm" };
		String baseTagForm = "AjBaMaPlNm";
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in 
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				// endsWith is case-sensitive and looks at the raw tag, not the split parts.
				if ( hasPoS(word, replacementPoS) && word.getTag().endsWith("Aj")) {
					/// Fix the Tag 
						/// Take means that case, number, and gender from this word separately
						
						/// Gender 
						String genderTag = getFeature(baseTagForm,GENDER_TAGS);
						String genderTagReplacement = getFeature(word.getTag(),GENDER_TAGS);
						String newTag = replaceTags(baseTagForm, genderTag, genderTagReplacement);
						/// Number
						String numberTag = getFeature(baseTagForm,NUMBER_TAGS);
						String numberTagReplacement = getFeature(word.getTag(),NUMBER_TAGS);
						newTag = replaceTags(newTag, numberTag, numberTagReplacement);

						String caseTag = getFeature(baseTagForm,CASE_TAGS);
						String caseTagReplacement = getFeature(word.getTag(),CASE_TAGS);
						newTag = replaceTags(newTag, caseTag, caseTagReplacement);
					
						System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + newTag + "]");
						
						word.setTag(newTag);
				}
			
			}
		}
		return document;
	}

	/**
	 * Replace PoS AsPpPa[x/y] with PoS At[x/y]
	 * 
	 * @param document
	 * @return
	 */
	private Document replaceAsPpPa2At(Document document) {
		String replacementPoS[]= {"AsPpPa" };
		// Suppose a word's parts include Ma, Sg and Ac. It then becomes AtDfMaSgAc. Df always
		// stays.
		String baseTagForm = "AtDfFePlNm";
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in 
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				if ( hasPoS(word, replacementPoS)) {
					/// Fix the Tag 
						/// Take means that case, number, and gender from this word separately
						
						/// Gender 
						String genderTag = getFeature(baseTagForm,GENDER_TAGS);
						String genderTagReplacement = getFeature(word.getTag(),GENDER_TAGS);
						String newTag = replaceTags(baseTagForm, genderTag, genderTagReplacement);
						/// Number
						String numberTag = getFeature(baseTagForm,NUMBER_TAGS);
						String numberTagReplacement = getFeature(word.getTag(),NUMBER_TAGS);
						newTag = replaceTags(newTag, numberTag, numberTagReplacement);

						String caseTag = getFeature(baseTagForm,CASE_TAGS);
						String caseTagReplacement = getFeature(word.getTag(),CASE_TAGS);
						newTag = replaceTags(newTag, caseTag, caseTagReplacement);
					
						System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + newTag + "]");
						
						word.setTag(newTag);
				}
			
			}
		}
		return document;
	}

	/**
	 * Replace PoS VbMnPp[x/y] with PoS Aj[x/y]
	 * 
	 * @param document
	 * @return
	 */
	private Document replaceVbMnPp2Aj(Document document) {
		
		String replacementPoS= "VbMnPp" ;
		String baseTagForm = "AjBaFeSgAc";
		
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in 
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				// Matches any tag that starts with VbMnPp, ignoring case. This differs from
				// hasPoS, which needs the whole PoS to be equal.
				if ( word.getTag().toLowerCase().startsWith(replacementPoS.toLowerCase())) {
					/// Fix the Tag 
						/// Take means that case, number, and gender from this word separately
						
						/// Gender 
						String genderTag = getFeature(baseTagForm,GENDER_TAGS);
						String genderTagReplacement = getFeature(word.getTag(),GENDER_TAGS);
						String newTag = replaceTags(baseTagForm, genderTag, genderTagReplacement);
						/// Number
						String numberTag = getFeature(baseTagForm,NUMBER_TAGS);
						String numberTagReplacement = getFeature(word.getTag(),NUMBER_TAGS);
						newTag = replaceTags(newTag, numberTag, numberTagReplacement);

						String caseTag = getFeature(baseTagForm,CASE_TAGS);
						String caseTagReplacement = getFeature(word.getTag(),CASE_TAGS);
						newTag = replaceTags(newTag, caseTag, caseTagReplacement);
					
						System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + newTag + "]");
						
						word.setTag(newTag);
				}
			
			}
		}
		return document;
	}

	/**
	 * Replace PoS VbMnPp[x/y] with PoS Aj[x/y] if it has the Pv feature
	 * 
	 * @param document
	 * @return
	 */
	private Document replaceVbMnPp_Pv2Aj(Document document) {
		
		String replacementPoS= "VbMnPp" ;
		String baseTagForm = "AjBaFeSgAc";
		String tagPartPv[] = {"Pv"};
		/// Search sentence by sentence 
		for (Element e: document) {
			Sentence sent = (Sentence) e;
			/// Search word by word in 
			for (Element w: sent.getWords()) {
				Word word = (Word) w;
				// Pv has to be a tag part after the PoS. getFeature never looks at part 0.
				if ( word.getTag().toLowerCase().startsWith(replacementPoS.toLowerCase()) 
						
						/// has the Pv feature
						&& ( getFeature(word.getTag(), tagPartPv)!=null)) {	
					
					
					/// Fix the Tag 
						/// Take means that case, number, and gender from this word separately
						
						/// Gender 
						String genderTag = getFeature(baseTagForm,GENDER_TAGS);
						String genderTagReplacement = getFeature(word.getTag(),GENDER_TAGS);
						String newTag = replaceTags(baseTagForm, genderTag, genderTagReplacement);
						/// Number
						String numberTag = getFeature(baseTagForm,NUMBER_TAGS);
						String numberTagReplacement = getFeature(word.getTag(),NUMBER_TAGS);
						newTag = replaceTags(newTag, numberTag, numberTagReplacement);

						String caseTag = getFeature(baseTagForm,CASE_TAGS);
						String caseTagReplacement = getFeature(word.getTag(),CASE_TAGS);
						newTag = replaceTags(newTag, caseTag, caseTagReplacement);
					
						System.out.print("\nSentence:" + sent.getId() + " the tag [" + word.getTag() + "] of " + word + " was replaced by [" + newTag + "]");
						
						word.setTag(newTag);
				}
			
			}
		}
		return document;
	}


	private boolean hasPoS(Word word, String[] replacementPoS) {
		// The whole PoS must equal one of the entries, ignoring case. A prefix match is not
		// enough.
		String posOfWord = super.Pos(word);
		for (String pos: replacementPoS)
			if (posOfWord.equalsIgnoreCase(pos)) 
				return true;
		return false;
	}

///////////////  Load the tag fixer configuration file ////////
	
	private void loadFromFile(String pathFile) {
		// The element name is the two short forms joined by a dash and uppercased. For short forms
		// "xx" and "yy" it is "XX-YY".
		String language = sLang.getShortForm()+"-"+tLang.getShortForm();
		language = language.toUpperCase();
   	   try {


			File f = new File(pathFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are switched off, so the parser does not
			// load content that they reference.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = dBuilder.parse(f);

			//optional, but recommended
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName(language);

			int uniweight = nList.getLength();

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					org.w3c.dom.Element eElement = (org.w3c.dom.Element) nNode;
					// Each matching element overwrites the value, so the last element for this
					// language pair wins.
					tagFixerString = getStringValue(TAG_FIXER_NAME, eElement);
					
				}
			}
    	   } catch (IOException e){
               // Neither catch rethrows and the program does not stop. tagFixerString keeps its
               // previous value, which is null.
               System.out.print("Configuration File is missing. Program will exit.");
               System.out.print( pathFile );
               
           } catch (Exception e) {
               System.out.print("Configuration File is corrupted. Program will exit.(1)");
           }
	}
	
	/**
	 * return the first feature of the tag that is found in featureTags
	 * @param replacedTagForm
	 * @param featureTags
	 * @return
	 */
	private String getFeature(String replacedTagForm, String[] featureTags) {
		// Part 0 is skipped as the PoS. The return value is the capitalized part from splitTag,
		// not the entry from featureTags.
		String partTags[] = splitTag(replacedTagForm);
		/// the first part is the PoS
		for (int i=1;i<partTags.length; i++) {
			/// Search every feature in the array
			for (String featureTag: featureTags) {
				if (partTags[i].equalsIgnoreCase(featureTag) ) {
					return partTags[i]; /// return the first feature found
				}
			}
		}
		
		return null;// if not found
	}

	private String getStringValue(String sTag, org.w3c.dom.Element eElement) {
		// Takes the text of the first sTag child. A missing child or an empty element throws here,
		// and loadFromFile reports that as a corrupted file.
		NodeList nlList= eElement.getElementsByTagName(sTag).item(0).getChildNodes();
	 
	        Node nValue = nlList.item(0);
	 
		return nValue.getNodeValue();
	  }
	
}
