/*
 * Runs disambiguation experiments and scores their output. Most of them load an annotated source
 * document, either Greek to English or English to German. They narrow each sentence to candidate
 * positions such as verbs and nouns, phrase heads or functional heads, and choose one translation
 * per position. The choice is made either with n-gram tables through NgramsDisambiguator or with
 * the SOM and word-frequency data held by DocProcessor. The chosen words are collected into a new
 * Document, sentence by sentence, and compared with a reference lemma file through compareDocs.
 * main runs only testTrigrams, and file locations come from the static fields and from home.
 */
package ilsp.disambiguationTools;

import iai.globals.Language;
import iai.resources.Paths;
import iai.resources.Resources;

import ilsp.components.FromXmlToInternal;
import ilsp.core.DisjunctiveWord;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.tagger.FbtTagger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class Main {

    /**
     * Read only by runExample: when true, the loaded source document is written back as XML before
     * decoding, so the file shows the undecoded input.
     */
    private static boolean saveAmbig = true;
    /**
     * Read only by runExample: when true, the decoded document is written out under a name that
     * depends on the processHeads and processfHeads flags.
     */
    private static boolean saveDecoded = false;

    private static final String presemtDEENlexiconPath = "/home/user/workspaceJ/presemt/commlex-som+wf/lex+presemt_DE-EN-utf8-inline.xml";
    private static final String semevalDEENlexiconPath = "/home/user/workspaceJ/presemt/commlex-som+wf/lex+semeval_DE-EN-utf8-inline.xml";
    private static final String commonDEENlexiconPath = "/home/user/workspaceJ/presemt/commlex-som+wf/lex+common_DE-EN-utf8-inline.xml";
    private static final String ELENlexiconPath = "data/Lexica/lex_EL-EN-utf8.xml";

    /**
     * German SOM map and word-frequency data, used by the English-to-German Semeval runs and by
     * testDocDisambiguator.
     */
    private static String GermanSOM = "/media/STORE N GO/results/20121016/maxBfreq-DE-70-75-HEADTRIGRAMS-iter500-filtered/map.dat";
    private static String GermanWF = "src/ilsp/disambiguationTools/results-WordCounter/Data.dat";

    /**
     * These are resolved through home, so only the final file name of each path counts: map.dat
     * becomes the data folder's disambiguationTools/map.dat. Because this runs in a static
     * initializer, Paths.getDataPath must work when the class loads.
     */
    private static String EnglishSOM = home("/media/STORE N GO/results/20120724/maxBfreq-EN-70-75-HEADTRIGRAMS-iter500-filtered/map.dat");
    private static String EnglishWF = home("/media/STORE N GO/results/08032012/wordFreqs-EN-1GB/Data.dat");

    /**
     * The experiment's files lie in the folder disambiguationTools of the home's data folder,
     * under their own names.
     */
    private static String home(String file) {
        // Drops any directory part of the argument and keeps its last name component. For example,
        // home("a/b/RefLEM-EN40_dev.xml") gives dataPath/disambiguationTools/RefLEM-EN40_dev.xml.
        return new File(new File(Paths.getDataPath(), "disambiguationTools"), new File(file).getName()).getPath();
    }


    public static void main(String[] args) throws Exception {
        // Only this experiment runs. The other public methods are entered by changing this call.
        testTrigrams();
    }

    public static void lemmatize(Language lang) throws Exception {
        String slText = "Οι ένοπλοι αντάρτες απειλούν να ανατινάξουν το θέατρο εάν η αστυνομία προσπαθήσει να απελευθερώσει τους ομήρους. Ήταν η χρονιά που οδήγησε στην έκρηξη του εμφύλιου πολέμου. Ο Ερυθρός σταυρός ανακοίνωσε ότι τη βάση θα επισκεφτούν τέσσερα μέλη του, ανάμεσά τους και ένας γιατρός. Ο γενικός γραμματέας των Ηνωμένων Εθνών, Κόφι Ανάν, επέκρινε την απόφαση της Βουλής, αλλά εξέφρασε την ικανοποίησή του γιατί δεν κατακρατήθηκε ολόκληρο το ποσόν. Έκθεση του 2004 των Ηνωμένων Εθνών προειδοποιούσε ότι οι αποχετευτικές υποδομές είχαν χτιστεί για να εξυπηρετούν ένα πληθυσμό 50.000. Το 1966 ασκεί έφεση και οι αρχικές κατηγορίες καταρρέουν. Αρθρογραφούσε επί σειρά ετών στον τοπικό τύπο για όλα τα μεγάλα θέματα που έχουν σχέση με το νομό Χανίων, τους πολίτες και την ανάπτυξη της περιοχής. Η κίνηση έχει σαφώς μειωθεί στο κέντρο της πόλης.";
        // Document id 0 wraps the raw text. Each parse call below returns a document that replaces
        // slDoc.
        Document slDoc = new Document(0, slText);

        if (lang == Language.GREEK) {
            // The tagger must come back as an FbtTagger for Greek, or the cast throws
            // ClassCastException.
            slDoc = ((FbtTagger) Resources.getTagger(Language.GREEK)).parse(slDoc);
            // The PMG parses the tagged document, so the tagging step has to run first.
            slDoc = Resources.getPMG(Language.GREEK, Language.ENGLISH).parse(slDoc);
            System.out.println(slDoc.toXML());
        } else {
            // Any language other than Greek sends the same text through annotatedFromRaw, with
            // English as the first language and Greek as the last argument, and prints the
            // resulting XML.
            System.out.println(Resources.annotatedFromRaw(slText, Language.ENGLISH, true, Language.GREEK).toDocument().toXML());
        }
    }

    /**
     * Performs n-gramm based disambiguation on verbs and nouns and prints the document score
     *
     * @throws IOException
     */
    public static void testVNTrigramsDisambiguation() throws IOException {

        // Both model paths are relative to the working directory.
        NgramsDisambiguator td = new NgramsDisambiguator("../enTenTen1.vn/fast-bigrams", "../enTenTen1.vn/fast-trigrams");
        // The processor uses the English SOM and frequencies with heads and functional heads
        // enabled, translating Greek to English. Here it only loads, converts and scores
        // documents.
        DocProcessor dp = new DocProcessor(EnglishSOM, EnglishWF, true, true, Language.GREEK, Language.ENGLISH);
        Document doc = dp.LoadDocumentFromFile("/home/user/workspaceJ/presemt/ambig.Source-EL40_dev.xml", "utf-8");
        Document newDoc = new Document(0);

        int j = 0;
        // Non-sentence elements are skipped and do not advance j, so output sentences are numbered
        // 0, 1, 2… with no gaps.
        for (Element sentenceElement : doc.getElements()) {
            if (!(sentenceElement instanceof Sentence)) {
                continue;
            }

            Sentence sentenceSL = (Sentence) sentenceElement;

            // Keeps the source sentence's id and index but empty text. It only collects the
            // positions to decode.
            Sentence filteredSent = new Sentence(sentenceSL.getId(), sentenceSL.getIndex(), "");
            for (Element element : ((Sentence) sentenceElement).getWords()) {
                // Only plain Word elements can be kept, so DisjunctiveWord and MultiWord entries
                // never reach the decoder.
                if (element instanceof Word) {
                    String wordTag= ((Word) element).getTag().toLowerCase();
                    // Each Word needs a non-null, non-empty tag. The first letter, compared in
                    // lowercase, must be v or n: a tag starting with "V" is kept, one starting
                    // with "A" is dropped.
                    if (wordTag.charAt(0) != 'v' && wordTag.charAt(0) != 'n'){
                        continue;
                    }

                    filteredSent.addToVector(element);
                }

            }

            // One outer entry per kept position, each holding that position's candidate Word
            // arrays.
            Vector<Vector<Word[]>> tempFilteredWords = dp.toVecWordArrays(filteredSent.getWords());

            Vector<Word[]> decodedWords;

            // The number of positions picks the decoder. One position is not decoded, two use the
            // bigram table, and three or more use the trigram table.
            switch (tempFilteredWords.size()) {
                case 1:
                    decodedWords = new Vector<Word[]>();
                    // The lone position gets a two-slot array of nulls, so the output sentence
                    // receives a null entry for it.
                    Word[] temp = new Word[2];
                    temp[0] = null;
                    temp[1] = null;
                    decodedWords.add(temp);
                    break;
                case 2:
                    decodedWords = td.decodeBigram(tempFilteredWords);
                    break;
                default:
                    decodedWords = td.decodeTrigrams(tempFilteredWords);
                    break;
            }

            Sentence newSent = new Sentence(j, j, "");
            for (Word[] wordArr : decodedWords) {
                // Only slot 0 of each decoded array enters the output sentence.
                newSent.addToVector(wordArr[0]);
            }
            newDoc.addToVector(newSent);

            j++;
        }

        // The reference lemma document is loaded only after every sentence is decoded.
        Document ref = dp.LoadDocumentFromFile("/home/user/workspaceJ/presemt/RefLEM-EN40_dev.xml", "utf-8");
        System.out.println("@@ Document score: " + dp.compareDocs(ref, newDoc) + "\n\n");

    }

    /**
     * Performs n-gramm based disambiguation on phrase heads (and functional heads of PC phrases) and prints the document score
     *
     * @throws IOException
     */
    public static void testheadsPCfheadsTrigramsDisambiguation() throws IOException {

        NgramsDisambiguator td = new NgramsDisambiguator("../enTenTen1.headsPCfheads/fast-bigrams", "../enTenTen1.headsPCfheads/fast-trigrams");
        DocProcessor dp = new DocProcessor(EnglishSOM, EnglishWF, true, true, Language.GREEK, Language.ENGLISH);
        Document doc = dp.LoadDocumentFromFile("/home/user/workspaceJ/presemt/ambig.Source-EL40_dev.xml", "utf-8");
        Document newDoc = new Document(0);

        int j = 0;
        for (Element sentenceElement : doc.getElements()) {
            if (!(sentenceElement instanceof Sentence)) {
                continue;
            }

            Sentence sentenceSL = (Sentence) sentenceElement;

            Sentence filteredSent = new Sentence(sentenceSL.getId(), sentenceSL.getIndex(), "");

            // Every element from getPhrases is cast to Phrase, so any other type throws
            // ClassCastException.
            for (Element phraseElement : sentenceSL.getPhrases()) {

                Phrase phrase = (Phrase) phraseElement;

                // For a phrase of type exactly "PC" (case-sensitive), the functional head is added
                // before the head. A PC phrase with a functional head and a head therefore yields
                // two consecutive positions, in that order.
                if (phrase.getType().compareTo("PC") == 0) {
                    filteredSent.addToVector(phrase.getfHead());
                }

                filteredSent.addToVector(phrase.getHead());
            }

            Vector<Vector<Word[]>> tempFilteredWords = dp.toVecWordArrays(filteredSent.getWords());

            Vector<Word[]> decodedWords;

            switch (tempFilteredWords.size()) {
                case 1:
                    decodedWords = new Vector<Word[]>();
                    Word[] temp = new Word[2];
                    temp[0] = null;
                    temp[1] = null;
                    decodedWords.add(temp);
                    break;
                case 2:
                    decodedWords = td.decodeBigram(tempFilteredWords);
                    break;
                default:
                    decodedWords = td.decodeTrigrams(tempFilteredWords);
                    break;
            }

            Sentence newSent = new Sentence(j, j, "");
            for (Word[] wordArr : decodedWords) {
                newSent.addToVector(wordArr[0]);
            }
            newDoc.addToVector(newSent);

            j++;
        }

        Document ref = dp.LoadDocumentFromFile("/home/user/workspaceJ/presemt/RefLEM-EN40_dev.xml", "utf-8");
        System.out.println("@@ Document score: " + dp.compareDocs(ref, newDoc) + "\n\n");

    }

    /**
     * Performs n-gramm based disambiguation on phrase heads and prints the document score
     *
     * @throws IOException
     */
    public static void testjheadsTrigramsDisambiguation() throws IOException {

        NgramsDisambiguator td = new NgramsDisambiguator("../enTenTen1.jheads/fast-bigrams", "../enTenTen1.jheads/fast-trigrams");
        DocProcessor dp = new DocProcessor(EnglishSOM, EnglishWF, true, true, Language.GREEK, Language.ENGLISH);
        Document doc = dp.LoadDocumentFromFile("/home/user/workspaceJ/presemt/ambig.Source-EL40_dev.xml", "utf-8");
        Document newDoc = new Document(0);

        int j = 0;
        for (Element sentenceElement : doc.getElements()) {
            if (!(sentenceElement instanceof Sentence)) {
                continue;
            }

            Sentence sentenceSL = (Sentence) sentenceElement;

            Sentence filteredSent = new Sentence(sentenceSL.getId(), sentenceSL.getIndex(), "");

            for (Element phraseElement : sentenceSL.getPhrases()) {

                Phrase phrase = (Phrase) phraseElement;
                // Exactly one position per phrase, its head, whatever the phrase type.
                filteredSent.addToVector(phrase.getHead());

            }

            Vector<Vector<Word[]>> tempFilteredWords = td.toVecWordArrays(filteredSent.getWords());

            Vector<Word[]> decodedWords;

            switch (tempFilteredWords.size()) {
                case 1:
                    decodedWords = new Vector<Word[]>();
                    Word[] temp = new Word[2];
                    temp[0] = null;
                    temp[1] = null;
                    decodedWords.add(temp);
                    break;
                case 2:
                    decodedWords = td.decodeBigram(tempFilteredWords);
                    break;
                default:
                    decodedWords = td.decodeTrigrams(tempFilteredWords);
                    break;
            }

            Sentence newSent = new Sentence(j, j, "");
            for (Word[] wordArr : decodedWords) {
                newSent.addToVector(wordArr[0]);
            }
            newDoc.addToVector(newSent);

            j++;
        }

        Document ref = dp.LoadDocumentFromFile("/home/user/workspaceJ/presemt/RefLEM-EN40_dev.xml", "utf-8");
        System.out.println("@@ Document score: " + dp.compareDocs(ref, newDoc) + "\n\n");

    }

    /**
     * Performs n-gramm based head and then fhead n-gramm based disambiguation and prints the document score
     *
     * @throws IOException
     */
    public static void testjheadsThenFHeadsTrigramsDisambiguation() throws IOException {

        // Besides the bigram and trigram tables, a third model file is passed in.
        NgramsDisambiguator td = new NgramsDisambiguator("../enTenTen1.jheads/fast-bigrams", "../enTenTen1.jheads/fast-trigrams", "../enTenTen1.jheads/fast-bigrams-prepos");
        DocProcessor dp = new DocProcessor(EnglishSOM, EnglishWF, true, true, Language.GREEK, Language.ENGLISH);
        Document doc = dp.LoadDocumentFromFile("/home/user/workspaceJ/presemt/ambig.Source-EL40_dev.xml", "utf-8");
        Document newDoc = new Document(0);

        int j = 0;
        for (Element sentenceElement : doc.getElements()) {
            if (!(sentenceElement instanceof Sentence)) {
                continue;
            }

            Sentence sentenceSL = (Sentence) sentenceElement;

            Sentence filteredSent = new Sentence(sentenceSL.getId(), sentenceSL.getIndex(), "");

            for (Element phraseElement : sentenceSL.getPhrases()) {

                Phrase phrase = (Phrase) phraseElement;

                // The first pass collects only heads. Functional heads are paired with their
                // decoded heads in the second pass below.
                filteredSent.addToVector(phrase.getHead());

            }

            Vector<Vector<Word[]>> tempFilteredWords = dp.toVecWordArrays(filteredSent.getWords());

            // decodedHeads keeps one candidate vector per head position, which the second pass
            // pairs with functional heads. decodedWords gathers the final output in phrase order.
            Vector<Vector<Word[]>> decodedHeads = new Vector<Vector<Word[]>>();
            Vector<Word[]> decodedWords = new Vector<Word[]>();

            switch (tempFilteredWords.size()) {
                case 1:
                    // A single position has nothing to pair with, so its candidates go on as they are.
                    decodedHeads.add(tempFilteredWords.get(0));
                    break;
                case 2:
                    // Each decoded array goes into its own one-element vector, so decodedHeads has
                    // the same shape as in the single-position case: a candidate vector per
                    // position.
                    for (Word[] tempHead : td.decodeBigram(tempFilteredWords)) {
                        Vector<Word[]> tempHeadVec = new Vector<Word[]>();
                        tempHeadVec.add(tempHead);
                        decodedHeads.add(tempHeadVec);
                    }

                    break;
                default:
                    for (Word[] tempHead : td.decodeTrigrams(tempFilteredWords)) {
                        Vector<Word[]> tempHeadVec = new Vector<Word[]>();
                        tempHeadVec.add(tempHead);
                        decodedHeads.add(tempHeadVec);
                    }

                    break;
            }

            // i indexes decodedHeads. It advances once for each phrase that passes the size check.
            // The MultiWord branch increments it itself, because its continue skips the increment
            // at the loop's end.
            int i = 0;
            for (Element phraseElement : sentenceSL.getPhrases()) {

                // Empty phrases are skipped without consuming an index.
                if (((Phrase) phraseElement).size() == 0) {
                    continue;
                }

                Element fHeadElement = ((Phrase) phraseElement).getfHead();

                Vector<Vector<Word[]>> tempPair = new Vector<Vector<Word[]>>();
                Vector<Word[]> decodedfHead = new Vector<Word[]>();

                // With no functional head, or one that is the very same object as the head (a
                // reference comparison), only the head's first candidate array is output.
                if (fHeadElement == null || fHeadElement == ((Phrase) phraseElement).getHead()) {
                    decodedWords.add(decodedHeads.get(i).get(0));
                } else {

                    // A single Word becomes one candidate array. A DisjunctiveWord gives one array
                    // per alternative, and each alternative must be a Word for the cast to
                    // succeed.
                    if (fHeadElement instanceof Word) {
                        Word[] tempfHead = new Word[1];
                        tempfHead[0] = (Word) fHeadElement;
                        decodedfHead.add(tempfHead);
                    } else if (fHeadElement instanceof DisjunctiveWord) {
                        for (Element wordElement : ((DisjunctiveWord) fHeadElement).getElements()) {

                            Word[] tempfHead = new Word[1];
                            tempfHead[0] = (Word) wordElement;
                            decodedfHead.add(tempfHead);

                        }
                    } else if (fHeadElement instanceof MultiWord) {
                        // A MultiWord functional head is not paired, so the head's first candidate
                        // is output alone.
                        decodedWords.add(decodedHeads.get(i).get(0));
                        i++;
                        continue;
                    }

                    // The functional head's candidates come first and the head second.
                    // Functional-head candidates {a, b} with decoded head h give the bigram
                    // choices (a,h) and (b,h).
                    tempPair.add(decodedfHead);
                    tempPair.add(decodedHeads.get(i));

                    // Every array the bigram decoder returns is appended, so one phrase can add
                    // more than one entry to the sentence.
                    decodedWords.addAll(td.decodeBigram(tempPair, true));
                }

                i++;


            }

            Sentence newSent = new Sentence(j, j, "");
            for (Word[] wordArr : decodedWords) {
                newSent.addToVector(wordArr[0]);
            }
            newDoc.addToVector(newSent);

            j++;
        }

        Document ref = dp.LoadDocumentFromFile("/home/user/workspaceJ/presemt/RefLEM-EN40_dev.xml", "utf-8");

        // The decoded lemmas are printed before the score.
        System.out.println(newDoc.toLemmaString());
        System.out.println("@@ Document score: " + dp.compareDocs(ref, newDoc) + "\n\n");

    }

    /**
     * Performs ngramm based disambiguation and prints the lemmas and the document score
     *
     * @throws IOException
     */
    public static void testTrigrams() throws IOException {

        DocProcessor dp = new DocProcessor(EnglishSOM, EnglishWF, true, true, Language.GREEK, Language.ENGLISH);
        // Source and reference files both come from the data folder through home.
        Document doc = dp.LoadDocumentFromFile(home("ambig.Source-EL40_dev.xml"), "utf-8");
        NgramsDisambiguator td = new NgramsDisambiguator(home(""), home(""));
        Element decodedElement;
        Sentence newSent;
        int j = 0;
        Document newDoc = new Document(0);
        // Every top-level element is cast to Sentence. Unlike the other test methods, nothing is
        // filtered, so any other element type throws.
        for (Element sentenceElem : doc.getElements()) {
            newSent = new Sentence(j, j, "");
            // Verb and noun heads are decoded with both flags on. Null entries are dropped, so the
            // output sentence can be shorter than the decoded sequence.
            for (Element e : td.decodeVNheads((Sentence) sentenceElem, true, true)) {
                decodedElement = e;

                if (decodedElement == null) {
                    continue;
                }

                newSent.addToVector(decodedElement);
            }

            newDoc.addToVector(newSent);
            j++;
        }

        Document ref = dp.LoadDocumentFromFile(home("RefLEM-EN40_dev.xml"), "utf-8");
        // Prints the lemma string of the decoded document, then the score on the next line.
        System.out.println(newDoc.toLemmaString() + "\n@@ Document score: " + dp.compareDocs(ref, newDoc));

    }

    /**
     * Decodes heads to English
     *
     * @param processHeads
     * @param processfHeads
     * @throws IOException
     */
    public static void runHeadDecoder(boolean processHeads, boolean processfHeads) throws IOException {

        // The same two flags configure the processor and are also passed to decodeHeads for each
        // sentence.
        DocProcessor dp = new DocProcessor(EnglishSOM, EnglishWF, processHeads, processfHeads, Language.GREEK, Language.ENGLISH);
        String directoryPrefix = "/home/user/workspaceJ/presemt/";
        String SLtextFilePath = "ambig.Source-EL40_dev.xml";

        // directoryPrefix already ends in a slash, so the joined path holds a doubled separator,
        // which the file system reads as one.
        Document transDoc = dp.LoadDocumentFromFile(directoryPrefix + "/" + SLtextFilePath, "utf-8");
        Element decodedElement;
        Sentence newSent;
        int j = 0;
        Document newDoc = new Document(0);
        for (Element sentenceElem : transDoc.getElements()) {
            newSent = new Sentence(j, j, "");
            // Here the processor decodes the heads, not an n-gram disambiguator. Null results are
            // dropped as in testTrigrams.
            for (Element e : dp.decodeHeads((Sentence) sentenceElem, processHeads, processfHeads)) {
                decodedElement = e;

                if (decodedElement == null) {
                    continue;
                }

                newSent.addToVector(decodedElement);
            }

            newDoc.addToVector(newSent);
            j++;
        }

        Document ref = dp.LoadDocumentFromFile(directoryPrefix + "/" + "RefLEM-EN40_dev.xml", "utf-8");
        System.out.println("@@ Document score: " + dp.compareDocs(ref, newDoc));
    }

    /**
     * Performs SOM based disambiguation and prints the document score
     *
     * @param processHeads
     * @param processfHeads
     * @throws IOException
     */
    public static void runExample(boolean processHeads, boolean processfHeads) throws IOException {

        DocProcessor dp = new DocProcessor(EnglishSOM, EnglishWF, processHeads, processfHeads, Language.GREEK, Language.ENGLISH);
        String directoryPrefix = "/home/user/workspaceJ/presemt/";
        String SLtextFilePath = "ambig.Source-EL7_dev.xml";

        // The source name already starts with "ambig.", so the copy written below is named
        // ambig.ambig.Source-EL7_dev.xml inside directoryPrefix.
        Document transDoc = dp.LoadDocumentFromFile(directoryPrefix + "/" + SLtextFilePath, "utf-8");

        if (saveAmbig) {
            String ambigTLtextFilePath = directoryPrefix + "ambig." + SLtextFilePath;
            File file = new File(ambigTLtextFilePath);
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            // Written before decodeElement runs, so the file holds the document as loaded.
            out.write(transDoc.toXML());

            out.flush();
            out.close();
        }

        // The whole document is decoded in one call, and the returned Element is cast to Document.
        Document decodedDoc = (Document) dp.decodeElement(transDoc);
        Document ref = dp.LoadDocumentFromFile(directoryPrefix + "/" + "RefLEM-EN40_dev.xml", "utf-8");
        System.out.println("@@ Document score: " + dp.compareDocs(ref, decodedDoc));
        // The average disjunction is computed on transDoc, the document passed to decodeElement,
        // not on decodedDoc.
        System.out.println("@@ AVG disjunction: " + dp.getAvgDisjunction(transDoc));


        if (saveDecoded) {
            String decodedTLtextFilePath = "";
            // The prefix is decoded.sentences. only when both flags are false. Any other
            // combination, for example (true, false), gives decoded.fhp.ambig.Source-EL7_dev.xml.
            if (!processHeads && !processfHeads) {
                decodedTLtextFilePath = directoryPrefix + "/" + "decoded.sentences." + SLtextFilePath;
            } else {
                decodedTLtextFilePath = directoryPrefix + "/" + "decoded.fhp." + SLtextFilePath;
            }


            File file = new File(decodedTLtextFilePath);
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            out.write(decodedDoc.toXML());

            out.flush();
            out.close();
        }
    }

    /**
     * Performs ngramm based disambiguation and prints lemmas
     *
     * @param processHeads
     * @param processfHeads
     * @throws IOException
     */
    public static void runNgrammSemeval(boolean processHeads, boolean processfHeads) throws IOException {

        String directoryPrefix = "/home/user/workspaceJ/presemt/";
        // This run translates English into German with the German SOM and frequency data.
        DocProcessor dp = new DocProcessor(GermanSOM, GermanWF, processHeads, processfHeads, Language.ENGLISH, Language.GERMAN);
        NgramsDisambiguator td = new NgramsDisambiguator("", "");

        // Each term maps to directoryPrefix + "headed." + term + ".data.xml", for example
        // headed.bank.data.xml.
        String[] terms = {"bank", "movement", "occupation", "passage", "plant"};
        for (String term : terms) {

            // Progress goes to standard error, so standard output holds only the lemma lines.
            System.err.println("@@ Processing: " + term + " for ${vars}=(" + processHeads + "," + processfHeads + ").");
            String SLtextFilePath = directoryPrefix + "headed." + term + ".data.xml";

            // The document to decode is the one translateFile returns.
            Document transDoc = dp.translateFile(SLtextFilePath, "utf-8", null);
            Element decodedElement;

            for (Element sentenceElem : transDoc.getElements()) {
                // Heads are always decoded with both flags true. The method's parameters affect
                // only the processor and the progress message.
                for (Element e : td.decodeHeads((Sentence) sentenceElem, true, true)) {
                    decodedElement = e;

                    if (decodedElement != null) {
                        // Words and MultiWords print their lemma string. Other non-null types
                        // print nothing, while nulls print "null" so the gap stays visible.
                        if (decodedElement instanceof Word) {
                            System.out.print(((Word) decodedElement).toLemmaString() + " ");
                        } else if (decodedElement instanceof MultiWord) {
                            System.out.print(((MultiWord) decodedElement).toLemmaString() + " ");
                        }

                    } else {
                        System.out.print("null ");
                    }
                }

                // One output line per sentence.
                System.out.println();
            }
        }
    }

    /**
     * Runs head disambiguation tests, that is it disambiguates heads using SOMs
     *
     * @param processHeads
     * @param processfHeads
     * @throws IOException
     */
    public static void runSOMheadsSemeval(boolean processHeads, boolean processfHeads) throws IOException {

        String directoryPrefix = "/home/user/workspaceJ/presemt/";
        DocProcessor dp = new DocProcessor(GermanSOM, GermanWF, processHeads, processfHeads, Language.ENGLISH, Language.GERMAN);

        String[] terms = {"bank", "movement", "occupation", "passage", "plant"};
        for (String term : terms) {

            System.err.println("@@ Processing: " + term + " for ${vars}=(" + processHeads + "," + processfHeads + ").");
            // The file pattern is the same as in runNgrammSemeval, headed. + term + .data.xml.
            String SLtextFilePath = directoryPrefix + "headed." + term + ".data.xml";

            Document transDoc = dp.translateFile(SLtextFilePath, "utf-8", null);
            Element decodedElement;

            for (Element sentenceElem : transDoc.getElements()) {
                // Decoding goes through the processor's SOM data instead of the n-gram
                // disambiguator, with both flags forced to true as in runNgrammSemeval.
                for (Element e : dp.decodeHeads((Sentence) sentenceElem, true, true)) {
                    decodedElement = e;

                    if (decodedElement != null) {
                        if (decodedElement instanceof Word) {
                            System.out.print(((Word) decodedElement).toLemmaString() + " ");
                        } else if (decodedElement instanceof MultiWord) {
                            System.out.print(((MultiWord) decodedElement).toLemmaString() + " ");
                        }

                    } else {
                        System.out.print("null ");
                    }
                }

                System.out.println();
            }
        }

    }

    /**
     * Translates the term data files with the SOM based processor
     *
     * @param processHeads
     * @param processfHeads
     * @throws IOException
     */
    public static void runSOMSemeval(boolean processHeads, boolean processfHeads) throws IOException {

        DocProcessor dp = new DocProcessor(GermanSOM, GermanWF, processHeads, processfHeads, Language.ENGLISH, Language.GERMAN);

        String directoryPrefix = "/home/user/workspaceJ/presemt/";

        String[] terms = {"bank", "movement", "occupation", "passage", "plant"};
        for (String term : terms) {

            // Unlike the heads runs, this reads term + ".data.xml", with no "headed." prefix.
            String SLtextFilePath = directoryPrefix + term + ".data.xml";

            TimeZone tz = TimeZone.getTimeZone("Pacific/Wake");
            DateFormat df = DateFormat.getDateTimeInstance();
            df.setTimeZone(tz);

            Calendar.getInstance(tz).getTimeInMillis();

            // The returned document is not kept by this loop.
            dp.translateFile(SLtextFilePath, "utf-8", null);

        }

    }

    /**
     * Disambiguates the example file in the working directory with the German data and writes the
     * result next to it as XML.
     */
    public static void testDocDisambiguator() throws IOException {
        Disambiguator disambig;

        disambig = new Disambiguator(GermanSOM, GermanWF, true);
        // disambiguateFile has to run before getResult, whose value is cast to Document.
        disambig.disambiguateFile("sentExample.xml", "utf-8");

        File file = new File("decoded.testDocDisambiguator.xml");
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
        out.write(((Document) disambig.getResult()).toXML());

        out.flush();
        out.close();

    }

    /**
     * Reads a whole XML file into one string and fills a Document from it through
     * FromXmlToInternal.
     */
    public static Document getDocFromFile(String benchmarkFileName, String fileEncoding) throws IOException {
        BufferedReader reader;
        String nextLine;

        // An unknown encoding name throws UnsupportedEncodingException, an IOException, before the
        // try block, so no reader is left open.
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(benchmarkFileName), fileEncoding));
        StringBuilder string = new StringBuilder();

        try {
            while ((nextLine = reader.readLine()) != null) {
                // readLine removes \n, \r or \r\n, so each line ends in a single \n here, the last
                // one included.
                string.append(nextLine).append("\n");
            }
        } finally {
            // Runs in finally, so the reader closes even when reading fails.
            reader.close();
        }

        Document benchmarkDoc = new Document(0, string.toString());
        // The converter receives the same Document that is returned. transformXML works on it in
        // place, which is why the unchanged reference is returned afterwards.
        FromXmlToInternal fxti = new FromXmlToInternal(benchmarkDoc, string.toString());
        fxti.transformXML();
        return benchmarkDoc;
    }
}
