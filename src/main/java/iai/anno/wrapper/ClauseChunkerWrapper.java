/*
 * Converts sentences read from an XML input into the clause chunker's tab-separated format, runs
 * an external Perl clause chunker on that temp file, and copies its output to the given file with
 * clause labels renumbered per sentence. anno drives the steps in order: toChunkerInput writes the
 * temp file, then chunkerInput2ChunkerOutput runs the command built by getCommand, rewrites the
 * chunker's .cl result and deletes it. The static writeSentInChunkerFormat is also called by the
 * Italian wrapper to produce the same format.
 */
package iai.anno.wrapper;

import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.langtools.SentenceReader;
import iai.resources.Paths;
import iai.resources.ResourcesParseException;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;
import iai.utils.StringUtils;

import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ClauseChunkerWrapper {

    private static final String nl = System.getProperty("line.separator");

    /**
     * Writes one sentence: an opening tag built from SentUtils.SENT_START_START with the id
     * attribute, one tab-joined line per word, then </s>. Every word must have exactly eight
     * columns, otherwise IllegalArgumentException is thrown, possibly after part of the sentence
     * has already been written.
     */
    public static void writeSentInChunkerFormat(Writer writer, int sNumber, List<String[]> words) throws IOException {
        writer.write(SentUtils.SENT_START_START + " id=\"" + sNumber + "\">" + nl);
        for (String[] word : words) {
            if (word.length != 8) {
                throw new IllegalArgumentException();
            }
            writer.write(StringUtils.join(word, "\t") + nl);
        }
        writer.write("</s>" + nl);
    }

    private final Language sourceLan;
    private final Language targetLan;

    private final Charset outCharSet;
    private final boolean isSource;

    /**
     * Both languages are required because getCommand puts their short forms into the chunker's
     * language-pair argument; the charset is not checked.
     */
    public ClauseChunkerWrapper(Charset outCharset, Language sourceLan, Language targetLan, boolean isSource) {
        if (sourceLan == null) {
            throw new IllegalArgumentException("No source language");
        }
        if (targetLan == null) {
            throw new IllegalArgumentException("No target language");
        }
        this.outCharSet = outCharset;
        this.isSource = isSource;
        this.sourceLan = sourceLan;
        this.targetLan = targetLan;
    }
    

    public void anno(File xmlInput, File xmlOutput) throws IOException, ProcessExecutor.ProcessException, ResourcesParseException {
        BufferedWriter write = FileUtils.getBufferedWriter(xmlOutput, getOutCharset());
        try {
            // The output writer is closed in finally even when the chunker run fails.
            chunkerInput2ChunkerOutput(toChunkerInput(new SentenceReader(xmlInput)), write);
        } finally {
            write.close();
        }
    }

    // Runs the clause chunker, renumbers the clauses of its output per sentence and deletes the chunker's output file
    private void chunkerInput2ChunkerOutput(File input, Writer writer) throws IOException, ProcessExecutor.ProcessException {
        ProcessExecutor p = new ProcessExecutor(getCommand(input), getOutCharset());
        p.execute();

        // The chunker is expected to leave its result beside its input, at the input path with
        // ".cl" appended.
        File outputSentChunker = new File(input.getAbsolutePath() + ".cl");
        Scanner reader = FileUtils.getScanner(outputSentChunker, getOutCharset());
        try {
        int clauseCount = 0;
        String formerClauseOld = "";
        while (reader.hasNextLine()) {
            String line = reader.nextLine();
            // Lines starting with "<" are sentence tags; they are copied unchanged and reset the
            // clause count, so numbering restarts in each sentence.
            if (line.startsWith("<")) {
                clauseCount = 0;
                writer.write(line + nl);
            } else {
                // The clause label is the last tab-separated column. The count rises each time it
                // differs from the previous word's label, and the new label keeps its first two
                // characters followed by the count. In the first sentence, labels XY7, XY7, MC2
                // become XY1, XY1, MC2. A label shorter than two characters raises
                // StringIndexOutOfBoundsException.
                int index = line.lastIndexOf("\t");
                String clauseOld = line.substring(index + 1, line.length());
                if (!clauseOld.equals(formerClauseOld)) {
                    clauseCount++;
                }
                String clauseNew = clauseOld.substring(0, 2) + clauseCount;
                line = line.substring(0, index + 1) + clauseNew;
                writer.write(line + nl);
                formerClauseOld = clauseOld;
            }

        }
        } finally {
            reader.close();
        }
        writer.close();

        outputSentChunker.delete();
    }

    private String getCommand(File input) {
        // Builds a command of the form "perl <chunker> <input path> <src>_<tgt> sl 1", where the
        // side flag is sl when this wrapper annotates the source side and tl otherwise.
        return "perl " + Paths.getClauseChunkerPath() + " " + input.getAbsolutePath() + " " + sourceLan.getShortForm() + "_" + targetLan.getShortForm() + " " + (isSource() ? "sl" : "tl") + " 1";
    }

    private Charset getOutCharset() {
        return outCharSet;
    }

    private boolean isSource() {
        return isSource;
    }

    // Converts XMLcore to the input format of clauseChunker
    private File toChunkerInput(SentenceReader reader) throws IOException {
        // The temp file is returned to the caller. The word list is reused across sentences and
        // cleared after each one is written.
        File output = FileUtils.createRandomTmpFile();
        Writer chunkerInput = FileUtils.getBufferedWriter(output, getOutCharset());
        List<String[]> words = new ArrayList<>();
        while (reader.hasNext()) {
            Sentence str = reader.next();
            for(Word word : SentUtils.getWords(str)){
            	Phrase phrase = SentUtils.getPhraseByWord(str, word);
            	// Eight columns per word: index, form, tag, lemma, phrase type joined with phrase
            	// index, the isHead flag, the isfHead flag, and the clause column.
            	words.add(new String[] { word.getIndex()+"", 
            			word.getForm(), word.getTag(), word.getLemma(), phrase.getType()+""+phrase.getIndex(), 
            			Boolean.toString(word.isHead()), Boolean.toString(word.isfHead()),
            			"MC0"}); // initial clause column
            }
            // The sentence id from the XML becomes the chunker's id attribute.
            writeSentInChunkerFormat(chunkerInput, str.getId(), words);
            words.clear();
        }
        chunkerInput.close();
        return output;
    }

}
