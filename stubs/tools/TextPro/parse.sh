#!/bin/sh
# Stand-in for the TextPro tagger and Berkeley parser pipeline for Italian. Tokenises a UTF-8
# text, tags and lemmatises each token from the word list $TEXTPRO/italian.lex (token TAB tag TAB
# lemma TAB morphology) and the suffix rules of parse.pl, and writes beside the input
# INPUT.utf.txp (token, sentence flag "-" or "<eos>", tag, lemma[, morphology]) and
# INPUT.utf.const.mrg (one bracketed tree a sentence, words grouped in NP, VP, PX, ADJP, ADVP).
# Usage (with TEXTPRO, YAMCHA_HOME and BK_PARSER set, as the wrapper does): parse.sh INPUT
: "${TEXTPRO:?TEXTPRO not set}" "${YAMCHA_HOME:?YAMCHA_HOME not set}" "${BK_PARSER:?BK_PARSER not set}"
exec perl "$(dirname "$0")/parse.pl" "$TEXTPRO/italian.lex" "$1"
