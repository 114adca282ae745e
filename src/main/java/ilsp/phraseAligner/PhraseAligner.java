/*
 * Drives phrase alignment over a range of sentence pairs held by the Pair singleton. The
 * constructor loads language-pair resources (configuration, paths, language attributes, lexicon,
 * tag correspondences, transliterations) into singletons and builds a PhraseAlignerEngine. A
 * caller loads a corpus range first and then calls runModel. That call trains tag and phrase type
 * models on every available pair after validating their element IDs, reloads the requested range
 * and runs the engine on each pair while collecting statistics. Pairs whose lexicon coverage
 * reaches the threshold add their alignments and parsed source sentence to buffers, which can be
 * written out as two XML files. The UUIDFile overloads follow the same path, with corpus and
 * output locations chosen by that file name.
 */
package ilsp.phraseAligner;

import iai.globals.Language;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.VectorElement;
import ilsp.core.Word;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.global.FileMethods;
import ilsp.phraseAligner.global.NoConsecutiveIDsException;
import ilsp.phraseAligner.logger.LogStatistics;
import ilsp.phraseAligner.logger.Logger;
import ilsp.phraseAligner.models.PhraseTypeModel;
import ilsp.phraseAligner.models.TagModel;
import ilsp.phraseAligner.resources.Configuration;
import ilsp.phraseAligner.resources.PhraseAlignerPaths;
import ilsp.phraseAligner.resources.Transliterator;

import java.util.Collections;
import java.util.Vector;

/**  PhraseAligner 
 * finds the translated counterparts for the syntactic phrases in a parallel corpus.
 * Tag and phrase type models are first generated from all available sentence
 * pairs, then the requested sentence pairs are aligned and parsed.
 * */
public class PhraseAligner
{

        /**
         * The ID given to every Document built here, both the training document and the output
         * document.
         */
        private static final int            DOCUMENT_ID = 1;

        private Language                    sLang;
        private Language                    tLang;

        /**
         * Inclusive bounds of the sentence IDs to process. loadParallelCorpus sets them, and
         * generateModels widens them for a while and then restores them.
         */
        private int                         minId;
        private int                         maxId;

        private PhraseAlignerEngine         engine;

        /**
         * After each engine run its current statistics are printed and copied into the archives.
         */
        private Logger                      log;
        /**
         * Statistics of every processed pair. logArchiveAccepted keeps only those of pairs that
         * reach the coverage threshold. initializeSentencePairs creates both, so the accuracy
         * getters need a prior runModel call.
         */
        private LogStatistics               logArchive;
        private LogStatistics               logArchiveAccepted;

        /**
         * IDs of pairs below the coverage threshold; they are left out of both output files and
         * reported when storing.
         */
        private Vector<Integer>             lowCoverageSentences;

        /**
         * Collects the parsed source sentences of accepted pairs for the parsed-output file. The
         * local variable of the same name in generateModels is a separate document.
         */
        private Document                    parsedDocument;

        /**
         * Holds one alignment XML fragment per accepted pair; the fragments are wrapped by
         * AlignMap.initXML and finilizeXML when stored.
         */
        private StringBuffer                alignmentsBuffer;

        /**
         * initializeLanguagePair runs before the engine is created, so the configuration, path and
         * Pair singletons are set up for this language pair first.
         */
        public PhraseAligner(Language sLang, Language tLang)
        {
                this.sLang = sLang;
                this.tLang = tLang;

                initializeLanguagePair();

                engine = new PhraseAlignerEngine(this.sLang, this.tLang);
                log = new Logger();
        }

        public int getMaxId()
        {
                return maxId;
        }

        public int getMinId()
        {
                return minId;
        }

        /**
         * Loads only the pairs with IDs from min to max and their gold alignments; the range is
         * not checked here.
         */
        public void loadParallelCorpus(int min, int max)
        {
                minId = min;
                maxId = max;
                Pair.getInstance().loadParallelCorpus(minId, maxId);
                Pair.getInstance().loadGoldAlignments();
        }

        public void loadParallelCorpus(int min, int max, String UUIDFile)
        {
                minId = min;
                maxId = max;
                Pair.getInstance().loadParallelCorpus(minId, maxId, UUIDFile);
                Pair.getInstance().loadGoldAlignments(UUIDFile);
        }

        /**
         * Loads every available pair and then takes the bounds from what Pair reports, so minId
         * and maxId span the whole corpus.
         */
        public void loadParallelCorpus()
        {
                Pair.getInstance().loadParallelCorpus();
                Pair.getInstance().loadGoldAlignments();

                minId = Pair.getInstance().getMinID();
                maxId = Pair.getInstance().getMaxID();
        }

        public void loadParallelCorpus(String UUIDFile)
        {
                Pair.getInstance().loadParallelCorpus(UUIDFile);
                Pair.getInstance().loadGoldAlignments(UUIDFile);

                minId = Pair.getInstance().getMinID();
                maxId = Pair.getInstance().getMaxID();
        }

        /**
         * Reads logArchive, which is null until runModel has run.
         */
        public double getAccuracyOfAll()
        {
                return logArchive.getAccuracy();
        }

        public double getAccuracyOfAccepted()
        {
                return logArchiveAccepted.getAccuracy();
        }

        /**
         * A range must already be loaded, because generateModels saves the current bounds before
         * loading everything. Example: main loads 1-100, generateModels trains on all pairs (say
         * 1-5000), then reloads 1-100 for the loop below. initializeSentencePairs first clears any
         * results of an earlier run.
         */
        public void runModel(boolean storeAlignments)
        {
                initializeSentencePairs();

                long start = System.currentTimeMillis();

                generateModels();

                Printer.info("\nLANGUAGE PAIR: " + sLang.getFullForm() + " - " + tLang.getFullForm() + "\n");

                // Each pair in the requested range is aligned with the trained models in place,
                // and logging then decides whether it is accepted.
                for (int sentID = minId; sentID <= maxId; sentID++)
                {
                        Printer.info("\nProccesing Sentence pair with ID==" + sentID + " ... ");

                        Pair.getInstance().loadSentencePair(sentID);

                        double lexiconCoverage = engine.run();

                        logging(sentID, lexiconCoverage);

                        Printer.info("Accuracy:" + log.getCurrentStatistics().getAccuracy());
                }

                long finish = System.currentTimeMillis();
                // Integer division gives whole seconds, so 2500 ms prints as 2 sec; the time
                // includes validation and model generation.
                System.out.print("\nELAPSED TIME: " + ((finish - start) / 1000) + " sec");

                // Summaries are printed only when more than one pair was processed.
                if (minId != maxId)
                {
                        Printer.info("\n\n" + logArchive.toString());

                        // The accepted-only summary is printed only if at least one pair was
                        // rejected; otherwise it would match the overall one.
                        if (lowCoverageSentences.size() > 0)
                        {
                                Printer.info("\n\nLog Statistics for only accepted sentences:\n");
                                Printer.info(logArchiveAccepted.toString());
                        }
                }

                if (storeAlignments)
                {
                        storeAlignments();
                }
                else
                {
                        System.out.print("\nWARNING: Parsed files do not created.");
                }
        }

        /**
         * Same steps as runModel(boolean), but corpus and output paths come from UUIDFile, and no
         * per-pair progress or accuracy lines are printed.
         */
        public void runModel(boolean storeAlignments, String UUIDFile)
        {
                initializeSentencePairs();

                long start = System.currentTimeMillis();

                generateModels(UUIDFile);

                Printer.info("\nLANGUAGE PAIR: " + sLang.getFullForm() + " - " + tLang.getFullForm() + "\n");

                for (int sentID = minId; sentID <= maxId; sentID++)
                {
                        Pair.getInstance().loadSentencePair(sentID);

                        double lexiconCoverage = engine.run();

                        logging(sentID, lexiconCoverage);
                }

                long finish = System.currentTimeMillis();
                System.out.print("\nELAPSED TIME: " + ((finish - start) / 1000) + " sec");

                if (minId != maxId)
                {
                        Printer.info("\n\n" + logArchive.toString());

                        if (lowCoverageSentences.size() > 0)
                        {
                                Printer.info("\n\nLog Statistics for only accepted sentences:\n");
                                Printer.info(logArchiveAccepted.toString());
                        }
                }

                if (storeAlignments)
                {
                        storeAlignments(UUIDFile);
                }
                else
                {
                        System.out.print("\nWARNING: Parsed files do not created.");
                }
        }

        /**
         * Trains the models on engine output produced with both models cleared, so the result does
         * not depend on models from an earlier run. Output stays silent throughout, and the
         * requested range and its gold alignments are reloaded at the end.
         */
        private void generateModels()
        {
                // Disable print mode during model generation
                Printer.disablePrintMode();

                // Saved because loadParallelCorpus() below overwrites minId and maxId with the
                // bounds of the whole corpus.
                int minID = minId;
                int maxID = maxId;

                this.loadParallelCorpus(); // loads all sentences pairs available

                checkParallelCorpus();

                Printer.info("\nModel generation from all available sentences: " + minId + " - " + maxId + "\n");

                // Clears the models so that training alignments are produced without the models
                // from any previous call.
                engine.setTagModel(null);
                engine.setPhraseTypeModel(null);

                Vector<AlignMap> maps = new Vector<AlignMap>();
                Document parsedDocument = new Document(DOCUMENT_ID);

                for (int sentID = minId; sentID <= maxId; sentID++)
                {
                        Pair.getInstance().loadSentencePair(sentID);

                        engine.run();

                        // Every pair's align map and parsed source sentence go into training
                        // regardless of lexicon coverage, unlike the filtering in logging.
                        maps.add(Pair.getInstance().getAlignMap());
                        // This local document shadows the field, so sentences used for training
                        // never reach the parsed-output file.
                        parsedDocument.addToVector(Pair.getInstance().getParsedSlSentence());
                }

                // Generate TAG MODEL
                TagModel modeling = new TagModel(parsedDocument, maps);
                modeling.generateModel();

                Printer.detailedDebug(modeling.toString());
                engine.setTagModel(modeling);

                // Generate PHRASE TYPE MODEL
                PhraseTypeModel phraseTypeModel = new PhraseTypeModel(parsedDocument);
                phraseTypeModel.generateModel();
                Printer.detailedDebug(phraseTypeModel.toString());
                engine.setPhraseTypeModel(phraseTypeModel);

                // Restores the requested range together with its gold alignments. Printing then
                // comes back only when maxID - minID < 10: range 1-10 prints, 1-11 does not.
                loadParallelCorpus(minID, maxID); // reload only the initial parallel corpus

                // Activate again print mode
                if ((maxID - minID) < 10) Printer.setPrint(true);
        }

        /**
         * UUID variant of model generation, with the same steps and paths chosen by UUIDFile.
         */
        private void generateModels(String UUIDFile)
        {
                // Disable print mode during model generation
                Printer.disablePrintMode();

                int minID = minId;
                int maxID = maxId;

                this.loadParallelCorpus(UUIDFile); // loads all sentences pairs available

                checkParallelCorpus();

                Printer.info("\nModel generation from all available sentences: " + minId + " - " + maxId + "\n");

                engine.setTagModel(null);
                engine.setPhraseTypeModel(null);

                Vector<AlignMap> maps = new Vector<AlignMap>();
                Document parsedDocument = new Document(DOCUMENT_ID);

                for (int sentID = minId; sentID <= maxId; sentID++)
                {
                        Pair.getInstance().loadSentencePair(sentID);

                        engine.run();

                        maps.add(Pair.getInstance().getAlignMap());
                        parsedDocument.addToVector(Pair.getInstance().getParsedSlSentence());
                }

                // Generate TAG MODEL
                TagModel modeling = new TagModel(parsedDocument, maps);
                modeling.generateModel();

                Printer.detailedDebug(modeling.toString());
                engine.setTagModel(modeling);

                // Generate PHRASE TYPE MODEL
                PhraseTypeModel phraseTypeModel = new PhraseTypeModel(parsedDocument);
                phraseTypeModel.generateModel();
                Printer.detailedDebug(phraseTypeModel.toString());
                engine.setPhraseTypeModel(phraseTypeModel);

                // After the reload, printing comes back when maxID - minID <= 10, so in this
                // variant a range of 1-11 also prints.
                loadParallelCorpus(minID, maxID, UUIDFile); // reload only the initial parallel corpus

                // Activate again print mode
                if ((maxID - minID) <= 10) Printer.setPrint(true);
        }

        /**
         * Walks the source and target trees of every pair in the loaded range and collects their
         * element IDs. A duplicate ID or a gap prints the offending sentence and ends the program
         * with status 0. It runs after the whole corpus has been loaded, so it covers every pair
         * used for training.
         */
        private void checkParallelCorpus()
        {
                System.err.print("INFO: Parallel Corpus Validation : ");

                // One vector is reused for all sentences and cleared before each source and each
                // target walk.
                Vector<Integer> elementsIDs = new Vector<Integer>();

                for (int id = minId; id <= maxId; id++)
                {
                        Pair.getInstance().loadSentencePair(id);

                        // SOURCE SENTENCE
                        elementsIDs.clear();

                        try
                        {
                                checkSentence(Pair.getInstance().getSlSentence(), elementsIDs);
                                checkConsecutiveIDs(elementsIDs); // check for consecutive element's IDs
                        }
                        catch (NoConsecutiveIDsException e)
                        {
                                System.out.print("\nERROR: Parallel Corpus is corrupted @ SL sentence: " + id + " (NOT CONSECUTIVE ELEMENT'S IDS)");
                                System.exit(0);
                        }
                        catch (Exception e)
                        {
                                System.out.print("\nERROR: Parallel Corpus is corrupted @ SL sentence: " + id);
                                System.exit(0);
                        }

                        // TARGET SENTENCE
                        elementsIDs.clear();
                        try
                        {
                                checkSentence(Pair.getInstance().getTlSentence(), elementsIDs);
                                checkConsecutiveIDs(elementsIDs);
                        }
                        catch (NoConsecutiveIDsException e)
                        {
                                System.out.print("\nERROR: Parallel Corpus is corrupted @ TL sentence: " + id + " (NOT CONSECUTIVE ELEMENT'S IDS)");
                                System.exit(0);
                        }
                        catch (Exception e)
                        {
                                System.out.print("\nERROR: Parallel Corpus is corrupted @ TL sentence: " + id);
                                System.exit(0);
                        }

                }

                System.err.print("DONE");
        }

        /**
         * Depth-first walk that records each element's ID and throws on the first repeat, after
         * printing that element.
         */
        private void checkSentence(Element element, Vector<Integer> vectorIDs) throws Exception
        {
                // The Sentence node's own ID is skipped, so only the IDs of its descendants must
                // be unique and consecutive.
                if (!(element instanceof Sentence))
                {
                        if (vectorIDs.contains(element.getId()))
                        {
                                System.out.print("\nElement:" + element);
                                throw new Exception();
                        }

                        vectorIDs.add(element.getId());
                }

                // Words are leaves; every other element is cast to VectorElement, and its children
                // are visited in order.
                if (element instanceof Word) return;

                for (Element e : ((VectorElement) element).getElements())
                {
                        checkSentence(e, vectorIDs);
                }
        }

        /**
         * Because checkSentence has already ruled out duplicates, sorted IDs are consecutive
         * exactly when their count equals last - first + 1. Example: {3,4,6} has 3 IDs but 6 - 3 +
         * 1 = 4, so it throws; {5,6,7} passes. Zero or one ID always passes.
         */
        private void checkConsecutiveIDs(Vector<Integer> elementsIDs) throws NoConsecutiveIDsException
        {
                if (elementsIDs.size() <= 1) return;

                // Sorts the caller's vector in place; this is harmless because it is cleared
                // before the next use.
                Collections.sort(elementsIDs);

                int firstID = elementsIDs.firstElement();
                int lastID = elementsIDs.lastElement();

                if (elementsIDs.size() != (lastID - firstID + 1))
                {
                        throw new NoConsecutiveIDsException();
                }
        }

        /**
         * Prints the pair's matrix and statistics and archives them. A coverage equal to the
         * threshold counts as accepted.
         */
        private void logging(int sentID, double lexiconCoverage)
        {
                Printer.print(log.toFlatMatrix());
                Printer.print(log.getCurrentStatistics().toString());

                logArchive.add(log.getCurrentStatistics());

                // Check if lexicon coverage is above THRESHOLD
                if (lexiconCoverage >= Constants.LEXICON_COVERAGE_THRESHOLD)
                {
                        logArchiveAccepted.add(log.getCurrentStatistics());
                        // The fragment is tagged with the pair's sentence ID.
                        alignmentsBuffer.append(Pair.getInstance().getAlignMap().toXML(sentID, false));

                        parsedDocument.addToVector(Pair.getInstance().getParsedSlSentence());
                }
                else
                {
                        lowCoverageSentences.add(sentID);
                }
        }

        /**
         * Gives each runModel call fresh archives, buffers and rejection list, so repeated runs do
         * not add up.
         */
        private void initializeSentencePairs()
        {
                logArchive = new LogStatistics();
                logArchiveAccepted = new LogStatistics();

                parsedDocument = new Document(DOCUMENT_ID);
                alignmentsBuffer = new StringBuffer();

                lowCoverageSentences = new Vector<Integer>();
        }

        /**
         * Loads every language-pair resource once, at construction.
         */
        private void initializeLanguagePair()
        {
                // These singletons are created with the language pair before the no-argument
                // getInstance calls below read paths and settings from them.
                Configuration.getInstance(sLang, tLang);
                PhraseAlignerPaths.getInstance(sLang, tLang);
                Pair.getInstance(sLang, tLang);

                // Source language attributes
                String sLangPath = PhraseAlignerPaths.getInstance().getSrcLangAttributesPath();
                // load target language attributes
                String tLangPath = PhraseAlignerPaths.getInstance().getTgtLangAttributesPath();

                // Load Source Language and Target Language Attributes
                Pair.getInstance().loadLangAttributes(sLangPath, tLangPath);
                Printer.detailedDebug(Pair.getInstance().getSlLangAttributes().toString());
                Printer.detailedDebug(Pair.getInstance().getTlLangAttributes().toString());

                // Load Lexicon
                Pair.getInstance().loadLexicon();

                // Load LexiconToTagList
                String lexTagCorPath = PhraseAlignerPaths.getInstance().getTagCorrespondencePath();
                Vector<String> lexTagSeparator = Configuration.getInstance().getLexTagSeparator();
                Pair.getInstance().loadLexiconTagList(lexTagCorPath, lexTagSeparator);

                // Load Transliterations
                Transliterator.getInstance();
                String transliterationPath = PhraseAlignerPaths.getInstance().getTransliterationPath();
                Transliterator.getInstance().loadAttributes(transliterationPath);
        }

        /**
         * Lists rejected IDs, each followed by ", ", then writes both files. They are written even
         * when no pair was accepted, in which case they hold only the wrappers.
         */
        private void storeAlignments()
        {
                if (lowCoverageSentences.size() > 0)
                {
                        System.out.print("\nINFO: The sentence(s) with ID=");
                        for (int i : lowCoverageSentences)
                                System.out.print(i + ", ");

                        System.out.print("were not included to parsed sentences due to low lexicon coverage");
                }

                // The XML declaration is added here because the document's own XML is written
                // without one.
                String parsedXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" + parsedDocument.toXML("");
                String alignmentsXML = AlignMap.initXML() + alignmentsBuffer.toString() + AlignMap.finilizeXML();

                FileMethods.saveToFile(PhraseAlignerPaths.getInstance().getParsedFullPath(), parsedXML);
                FileMethods.saveToFile(PhraseAlignerPaths.getInstance().getAlignmentsFullPath(), alignmentsXML);
        }

        private void storeAlignments(String UUIDFile)
        {
                if (lowCoverageSentences.size() > 0)
                {
                        System.out.print("\nINFO: The sentence(s) with ID=");
                        for (int i : lowCoverageSentences)
                                System.out.print(i + ", ");

                        System.out.print("were not included to parsed sentences due to low lexicon coverage");
                }

                String parsedXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" + parsedDocument.toXML("");
                String alignmentsXML = AlignMap.initXML() + alignmentsBuffer.toString() + AlignMap.finilizeXML();

                FileMethods.saveToFile(PhraseAlignerPaths.getInstance().getParsedFullPath(UUIDFile), parsedXML);
                FileMethods.saveToFile(PhraseAlignerPaths.getInstance().getAlignmentsFullPath(UUIDFile), alignmentsXML);
        }

        /**
         * Ends the program with status 0, so any call to it below stops main right there.
         */
        private static void usage()
        {
                System.out.println("\nUsage:  phraseAligner -lang <languages> -sent <sentences>  ");
                System.out.println("where languages :");
                System.out.println("\t[srcLang]-[tgtLang]   Retrieves the language pair of \"srcLang\" and \"tgtLang\"");
                System.out.println("where sentences :");
                System.out.println("\t[minSent]-[maxSent]   Retrieves all sentences with id: \"minSent\" - \"maxSent\" with (\"minSent\",\"maxSent\">0 && \"minSent\"<=\"maxSent\")");
                System.out.println("\nExample: phraseAligner -lang DE-EN -sent 1-100 ");
                System.exit(0);
        }

        public static void main(String args[])
        {
                // Expects "-lang <pair> -sent <range>" plus an optional fifth argument, which must
                // be "-l".
                if (args.length != 4 && args.length != 5)
                {
                        usage();
                }

                String paramLang = args[0];
                String language = args[1];
                String paramSent = args[2];
                String sentences = args[3];
                if (!paramLang.equals("-lang"))
                {
                        usage();
                }

                // Lowercased and split at the hyphen: "DE-EN" becomes "de" and "en".
                String[] langs = language.toLowerCase().split("-");
                if (langs.length != 2)
                {
                        usage();
                }
                Language sLang = Language.fromShortForm(langs[0].toLowerCase());
                Language tLang = Language.fromShortForm(langs[1].toLowerCase());

                if (!paramSent.equals("-sent"))
                {
                        usage();
                }

                // "1-100" gives 1 and 100. A negative start such as "-1-5" splits into three parts
                // and leads to usage.
                String[] splitSent = sentences.split("-");
                if (splitSent.length != 2)
                {
                        usage();
                }

                int minSent = 0;
                int maxSent = 0;
                try
                {
                        minSent = Integer.parseInt(splitSent[0]);
                        maxSent = Integer.parseInt(splitSent[1]);
                        // Printing is turned off when the range spans 10 or more: 1-10 gives 9 and
                        // keeps printing, while 1-11 gives 10 and turns it off.
                        if ((maxSent - minSent) >= 10)
                        {
                                // disabling print mode
                                Printer.disablePrintMode();
                        }
                }
                catch (NumberFormatException e)
                {
                        usage();
                }
                // Both bounds must be positive with min <= max; a single pair such as 5-5 is
                // allowed.
                if (minSent <= 0 || maxSent <= 0 || minSent > maxSent)
                {
                        usage();
                }

                // create a phrase aligner model object
                PhraseAligner pam = new PhraseAligner(sLang, tLang);

                // load parallel corpus
                pam.loadParallelCorpus(minSent, maxSent);

                // "-l" runs alignment and prints statistics without writing the output files.
                if (args.length == 5)
                {
                        if (args[4].equals("-l"))
                        {
                                pam.runModel(false);
                        }
                        else
                        {
                                usage();
                        }
                }
                else
                {
                        // run model
                        pam.runModel(true);
                }
        }

}
