/*
 * Parses a PROP-formatted string and returns only its first sentence, discarding any further
 * sentences.
 */
package iai.langtools;

import iai.resources.ResourcesParseException;

import ilsp.core.Sentence;

public class TagUtils {

    public static Sentence getSentence(String string) throws ResourcesParseException {
        SentenceReader sReader = new SentenceReader(string, SentenceReader.FormatType.PROP);
        // Throws NoSuchElementException when the string holds no complete sentence start.
        return sReader.next();
    }

}
