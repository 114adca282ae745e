/*
 * Aligns the sentence pair currently loaded in the Pair singleton and parses its source side. Each
 * aligner has one instance, and the parser is shared with the neighbor aligner; the tag and phrase
 * type models go only to the neighbor aligner. run returns the lexicon coverage read right after
 * the lexicon phase. parseSentence reads the pair and its align map from Pair, adds the parser's
 * phrase-to-phrase alignments to that map and stores the parsed source sentence back in Pair.
 */
package ilsp.phraseAligner;

import iai.globals.Language;

import ilsp.core.Sentence;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.components.LexiconAligner;
import ilsp.phraseAligner.components.NeighborAligner;
import ilsp.phraseAligner.components.Parser;
import ilsp.phraseAligner.components.TagAligner;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.models.PhraseTypeModel;
import ilsp.phraseAligner.models.TagModel;

/**  PhraseAlignerEngine 
 * aligns the current sentence pair through a cascade of aligners
 * (lexicon, tag and neighborhood based), each one applied on the
 * output of its predecessor, and then parses the source sentence.
 * */
public class PhraseAlignerEngine
{

        private LexiconAligner    lexiconAligner;
        private TagAligner        tagAligner;
        private NeighborAligner   neighborAligner;

        private Parser            parser;

        public PhraseAlignerEngine(Language sLang, Language tLang)
        {
                parser = new Parser(sLang, tLang);

                lexiconAligner = new LexiconAligner();
                tagAligner = new TagAligner();
                neighborAligner = new NeighborAligner();

                // The neighbor aligner gets the same Parser instance that parseSentence uses.
                neighborAligner.setParser(parser);
        }

        public void setTagModel(TagModel model)
        {
                neighborAligner.setTagModel(model);
        }

        public void setPhraseTypeModel(PhraseTypeModel phraseTypeModel)
        {
                neighborAligner.setPhraseTypeModel(phraseTypeModel);
        }

        /**
         * Requires a pair to have been loaded through Pair.loadSentencePair; the phases run in a
         * fixed order on that pair.
         */
        public double run()
        {
                // Phase 1 (Lexicon based alignment)
                lexiconAligner.alignByGroup();

                double lexCoverage = lexiconAligner.getLexiconCoverage();

                // Phase 2 (Tag based alignment)
                tagAligner.align();

                // Phase 3 (Neighborhood based alignment)
                neighborAligner.align();

                parseSentence();

                return lexCoverage;
        }

        private void parseSentence()
        {
                Sentence slSent = Pair.getInstance().getSlSentence();
                Sentence tlSent = Pair.getInstance().getTlSentence();
                AlignMap alignMap = Pair.getInstance().getAlignMap();

                parser.loadSentencePair(slSent, tlSent, alignMap);

                parser.parseSlSentence(true);

                // The merged map is what PhraseAligner later reads for training and for alignment
                // output.
                Pair.getInstance().getAlignMap().addAll(parser.getP2PAlignments());

                // The parsed sentence is stored in Pair before reorderParsedSentence is called.
                Pair.getInstance().setParsedSlSentence(parser.getParsedSentence());

                // Reorder the parsed sentence
                parser.reorderParsedSentence();
        }

}
