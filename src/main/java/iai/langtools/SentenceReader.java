package iai.langtools;

import iai.anno.wrapper.ItalianTaggerWrapper;
import iai.globals.CharsetConstants;
import iai.resources.ResourcesParseException;
import iai.utils.XMLParserIterator;

import ilsp.components.Server;
import ilsp.core.Clause;
import ilsp.core.Document;
import ilsp.core.Phrase;
import ilsp.core.Sentence;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class SentenceReader implements Iterator<Sentence> {

    /*
     * STATIC FIELD
     */
    private static final Logger log = Logger.getLogger(SentenceReader.class.getName());

    /*
     * DELEGATE
     */
    private Iterator<Sentence> delegate;

    /*
     * CONSTRUCTORS
     */
    public SentenceReader(File xmlFile) throws FileNotFoundException, ResourcesParseException {
        // Defaults to XML format read with the CharsetConstants.XML_OUT charset.
        this(xmlFile, CharsetConstants.XML_OUT, FormatType.XML);
    }

    public SentenceReader(File file, Charset charset, FormatType type) throws FileNotFoundException, ResourcesParseException {
        delegate = getDelegate(file, charset, null, type);
    }

    public SentenceReader(String string, FormatType type) throws ResourcesParseException {
        try {
            // With a null file, getDelegate reads the string through a Scanner or the XML string
            // constructor and never opens a file, so the checked FileNotFoundException is turned
            // into an unchecked one.
            delegate = getDelegate(null, null, string, type);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("This should never happen!");
        }
    }

    /*
     * ITERATOR PART
     */
    public boolean hasNext() {
        return delegate.hasNext();
    }

    public Sentence next() {
        return delegate.next();
    }

    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /*
     * PUBLIC METHODS
     */
    public Document toDocument() {
        // Consumes every remaining sentence, so the reader is exhausted afterwards. The document
        // text joins each sentence's toString() with no separator between them.
        Document ouput = new Document(Server.getInstance().getID());

        StringBuilder text = new StringBuilder();
        while (hasNext()) {
            Sentence next = next();
            ouput.addToVector(next);
            text.append(next.toString());
        }
        ouput.setText(text.toString());

        return ouput;
    }

    /*
     * PRIVATE CURRENT READING DATA
     */
    private int currWdId, currWdIndex;
    private String currWdForm, currPos, currLemma;
    private Sentence currSent;
    private String currPhrsType;
    private int currPhrsId, currPhrsIndex;
    private String currClsType;
    private int currClsId, currClsIndex;
    /**
     * Holds the word forms of the current sentence, each followed by one space. It is also quoted
     * in parse error messages.
     */
    private final StringBuilder currText = new StringBuilder();
    private boolean currHead, currFHead;

    /*
     * PRIVATE CONSTRUCT METHODS
     */
    private void addWord() {
        // The clause is resolved first because phrases are looked up within a clause. The word
        // index is post-incremented, so words get positions 0, 1, 2 … within their sentence.
        Clause cls = getCurrCls();
        SentUtils.makeWord(currWdId, currWdIndex++, currWdForm, currLemma, currPos,
                currHead, currFHead, currSent, cls, getCurrPhrs(cls));
        currText.append(currWdForm + " ");
    }

    private void closeSentence() {
        // The text keeps a trailing space, so the forms "Il" and "gatto" give "Il gatto ".
        currSent.setText(currText.toString());
    }

    private void createCurrSent(int id) {
        // Only the index counters and the text are reset here. The clause and phrase ids and types
        // keep their last values until the parser sets them again.
        currSent = new Sentence(id);
        currText.setLength(0);
        currClsIndex = 0;
        currPhrsIndex = 0;
        currWdIndex = 0;
    }

    private Clause getCurrCls() {
        // Returns the existing clause when the id has already appeared in this sentence, so only
        // new ids use up an index. For example, words in clauses 5, 5 and 7 make clause 5 with
        // index 0 and clause 7 with index 1.
        Clause ret = SentUtils.getClauseById(currSent, currClsId);
        if (ret == null) {
            ret = SentUtils.makeClause(currClsId, currClsIndex++, currClsType, currSent);
        }
        return ret;
    }

    private Phrase getCurrPhrs(Clause cls) {
        // Phrase ids are looked up only inside the given clause, so the same phrase id under two
        // clauses makes two phrases. currPhrsIndex counts across the whole sentence, not per
        // clause.
        Phrase ret = SentUtils.getPhraseById(cls, currPhrsId);
        if (ret == null) {
            ret = SentUtils.makePhrase(currPhrsId, currPhrsIndex++, currPhrsType, currSent, cls);
        }
        return ret;
    }

    /*
     * PRIVATE INNER CLASSES
     */
    private class XMLSentenceReader extends XMLParserIterator<Sentence> {

        private XMLSentenceReader(File file, String charset) throws FileNotFoundException, XMLStreamException {
            super(file, charset);
        }

        private XMLSentenceReader(String string) throws XMLStreamException {
            super(string);
        }

        @Override
        protected void process(EndElement ele) {
            if (equals(ele, "sent")) {
                closeSentence();
                // The finished sentence is handed to the base iterator through setNext once its
                // closing tag is seen.
                setNext(currSent);
            }
        }

        @Override
        protected void process(StartElement ele) {
            if (equals(ele, "sent")) {
                createCurrSent(getId(ele));
                // A sent tag carries only its id, so the other element checks are skipped.
                return;
            }
            if (equals(ele, "clause")) {
                currClsId = getId(ele);
                currClsType = getType(ele);
            } else if (equals(ele, "phrase")) {
                currPhrsId = getId(ele);
                currPhrsType = getType(ele);
            } else if (equals(ele, "word")) {
                currLemma = getLemma(ele);
                currWdForm = getForm(ele);
                currHead = isHead(ele);
                currFHead = isFHead(ele);
                currPos = getPos(ele);
                currWdId = getId(ele);
                // addWord runs only after every word field above has been set from this element's
                // attributes.
                addWord();
            }
        }

        /**
         * Character data is ignored, because all content is read from attributes.
         */
        @Override
        protected void process(Characters ele) {
        }

        @Override
        protected void process(XMLEvent ele) {
        }

        /*
         * ATTRIBUTE UTILITY
         */
        private String getForm(StartElement ele) {
            return getAttribute(ele, "token");
        }

        private int getId(StartElement ele) {
            // An id attribute that is not an integer throws NumberFormatException.
            return Integer.parseInt(getAttribute(ele, "id"));
        }

        private String getLemma(StartElement ele) {
            return getAttribute(ele, "lemma");
        }

        private String getPos(StartElement ele) {
            return getAttribute(ele, "tag");
        }

        private String getType(StartElement ele) {
            return getAttribute(ele, "type");
        }

        private boolean isFHead(StartElement ele) {
            // Only the exact value "y" counts as true; any other value gives false.
            return "y".equals(getAttribute(ele, "fhead"));
        }

        private boolean isHead(StartElement ele) {
            return "y".equals(getAttribute(ele, "head"));
        }
    }

    /**
     * Reads line-based input in which each sentence opens with a line starting with
     * SentUtils.SENT_START_START and closes with a line starting with "</s>". Between those lines,
     * each tab-separated data line is one word. The outer currSent serves as a one-sentence
     * lookahead buffer: calcNext fills it and next empties it.
     */
    private class PropFormatSentenceReader implements Iterator<Sentence> {

        protected Scanner scanner;
        /**
         * Splits a label into text ending in a non-digit and a trailing number; "NP12" gives "NP"
         * and "12". A label with no trailing digits, such as "NP", matches with a null number
         * group, so Integer.parseInt throws. An all-digit label such as "12" does not match at
         * all.
         */
        private final Matcher textNumMatcher = Pattern.compile("^(.*\\D)(\\d+)*$").matcher("");

        private PropFormatSentenceReader(Scanner scanner) {
            this.scanner = scanner;
        }

        public boolean hasNext() {
            // calcNext does nothing while a sentence is already buffered, so repeated hasNext
            // calls read no further input.
            calcNext();
            if (currSent != null) {
                return true;
            } else {
                return false;
            }
        }

        public Sentence next() {
            calcNext();
            if (currSent == null) {
                throw new NoSuchElementException();
            }
            // The finally clears the buffer after the return value is taken, so the following call
            // parses a new sentence.
            try {
                return currSent;
            } finally {
                currSent = null;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Lines that come before the first sentence start are skipped, as are blank lines and any
         * other line beginning with "<". Reaching the end of input closes the scanner and sets it
         * to null, which makes every later call return at once.
         */
        protected void calcNext() {
            if (scanner == null) {
                return;
            }
            if (currSent != null) {
                return;
            }
            try {
                while (scanner.hasNext()) {
                    String line = scanner.nextLine().trim();
                    // This check comes before the null check so that a start line can open a
                    // sentence. A start line met inside an open sentence replaces the unfinished
                    // one.
                    if (line.startsWith(SentUtils.SENT_START_START)) {
                        openSent(line);
                        continue;
                    }
                    if (currSent == null) {
                        continue;
                    }
                    if (line.isEmpty()) {
                        continue;
                    }
                    if (line.startsWith("</s>")) {
                        closeSentence();
                        return;
                    }
                    if (line.startsWith("<")) {
                        continue;
                    }
                    parseLine(line);
                    addWord();
                }
                scanner.close();
                scanner = null;
            } catch (Exception e) {
                // Any parse failure also ends the input, and the error message carries the words
                // read so far in this sentence.
                scanner.close();
                scanner = null;
                throw new RuntimeException("Could not parse text " + currText.toString(), e);
            }
        }

        protected void openSent(String line) {
            // The id is the text between the first seven and the last two characters of the line.
            // A non-numeric middle throws NumberFormatException, which calcNext wraps.
            createCurrSent(Integer.parseInt(line.substring(7, line.length() - 2)));
        }

        /**
         * Accepts two column layouts. Six columns are id, form, tag, lemma, phrase and clause,
         * with both head flags false. Any other count is read as eight columns, with
         * "true"/"false" head and fhead flags before the clause. Fewer than eight columns in that
         * case raise ResourcesParseException, and extra columns are ignored.
         */
        protected void parseLine(String line) throws ResourcesParseException {
            try {
                String[] nextLine = line.split("\t");
                if (nextLine.length == 6) {
                    currWdId = Integer.parseInt(nextLine[0]);
                    currWdForm = nextLine[1];
                    currPos = nextLine[2];
                    currLemma = nextLine[3];
                    parsePhraseInfo(nextLine[4]);
                    // The flags must be reset here because the fields are shared and would
                    // otherwise keep the previous word's values.
                    currHead = false;
                    currFHead = false;
                    parseClauseInfo(nextLine[5]);
                } else {
                    currWdId = Integer.parseInt(nextLine[0]);
                    currWdForm = nextLine[1];
                    currPos = nextLine[2];
                    currLemma = nextLine[3];
                    parsePhraseInfo(nextLine[4]);
                    currHead = nextLine[5].equals("true");
                    currFHead = nextLine[6].equals("true");
                    parseClauseInfo(nextLine[7]);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new ResourcesParseException("Could not parse line \"" + line + "\"");
            }
        }

        private void parseClauseInfo(String clauseInfo) throws ResourcesParseException {
            textNumMatcher.reset(clauseInfo);
            if (textNumMatcher.find()) {
                currClsId = Integer.parseInt(textNumMatcher.group(2));
                currClsType = textNumMatcher.group(1);
                return;
            }
            throw new ResourcesParseException("Could not parse clauseType " + clauseInfo);
        }

        private void parsePhraseInfo(String phraseInfo) throws ResourcesParseException {
            textNumMatcher.reset(phraseInfo);
            if (textNumMatcher.find()) {
                currPhrsType = textNumMatcher.group(1);
                currPhrsId = Integer.parseInt(textNumMatcher.group(2));
                return;
            }
            throw new ResourcesParseException("Wrong phrase type " + phraseInfo);
        }

    }

    /**
     * Reads whitespace-separated lines in which column 0 is the form, column 2 the tag and column
     * 3 the lemma. A second column of "<eos>" ends a sentence. Sentence and word ids are numbered
     * internally. All words of a sentence share phrase 0 and clause 0, both of type "??".
     */
    private class TextProSentenceReader extends PropFormatSentenceReader {

        private int internalSentId;

        private int internalWordId;

        private TextProSentenceReader(Scanner scanner) {
            super(scanner);
        }

        @Override
        protected void calcNext() {
            if (scanner == null) {
                return;
            }
            if (currSent != null) {
                return;
            }
            try {
                while (scanner.hasNext()) {
                    String line = scanner.nextLine().trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    if (line.startsWith("# FILE:")) {
                        continue;
                    }
                    if (line.startsWith("# FIELDS:")) {
                        continue;
                    }
                    if (currSent == null) {
                        // A sentence is opened by its first data line, since this format has no
                        // start marker; the word counter is reset with it.
                        createCurrSent(internalSentId++);
                        internalWordId = -1;
                    }
                    String[] infoSplit = line.trim().split("\\s+");
                    try {
                        // A line with a single column throws here; it is logged and skipped, but
                        // the sentence opened for it stays open.
                        if (infoSplit[1].equals("<eos>")) {
                            closeSentence();
                            return;
                        }
                        currWdId = internalWordId++;
                        currPhrsType = "??";
                        currPhrsId = 0;
                        currHead = false;
                        currFHead = false;
                        currClsId = 0;
                        currClsType = "??";
                        String pos;
                        if (infoSplit.length == 4) {
                            pos = infoSplit[2];
                        } else {
                            // With five or more columns, the tag gets the result of
                            // ItalianTaggerWrapper.trimMorph on column 4 appended after a "+". A
                            // three-column line fails on this access and is logged and skipped.
                            pos = infoSplit[2] + "+" + ItalianTaggerWrapper.trimMorph(infoSplit[4]);
                        }
                        currWdForm = infoSplit[0];
                        currPos = pos;
                        currLemma = infoSplit[3];
                        addWord();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        log.warning("Could not parse line \"" + line + "\"");
                    }
                }
                scanner.close();
                scanner = null;
            } catch (Exception e) {
                scanner.close();
                scanner = null;
                throw new RuntimeException("Could not parse text " + currText.toString(), e);
            }
        }
    }

    /**
     * Reuses the inherited line loop and sentence markers, but numbers sentences and words
     * internally and ignores the number in the start line. Each word gets the "??" phrase and
     * clause placeholders.
     */
    private class VertFormatSentenceReader extends PropFormatSentenceReader {

        /**
         * Greedily splits at the last hyphen: "well-known-a" gives lemma "well-known". A value
         * with no hyphen does not match.
         */
        private final Matcher lemPosMatcher = Pattern.compile("^(.*)-([^-]*)$").matcher("");

        private int internalSentId;

        private int internalWordId;

        private VertFormatSentenceReader(Scanner scanner) {
            super(scanner);
        }

        @Override
        protected void openSent(String line) {
            createCurrSent(internalSentId++);
            internalWordId = -1;
        }

        @Override
        protected void parseLine(String line) throws ResourcesParseException {
            currWdId = internalWordId++;
            currPhrsType = "??";
            currPhrsId = 0;
            currHead = false;
            currFHead = false;
            currClsId = 0;
            currClsType = "??";

            String[] nextLine = line.split("\t");
            // Lines with fewer than three tab-separated columns still add a word, using "?" for
            // form, tag and lemma.
            if (nextLine.length < 3) {
                currWdForm = "?";
                currPos = "?";
                currLemma = "?";
            } else {
                currWdForm = nextLine[0];
                // With exactly four columns the tag is column 3, then ".", then column 1;
                // otherwise it is column 1 alone.
                currPos = nextLine.length == 4 ? nextLine[3] + "." + nextLine[1] : nextLine[1];
                lemPosMatcher.reset(nextLine[2]);
                if (lemPosMatcher.find()) {
                    currLemma = lemPosMatcher.group(1);
                } else {
                    currLemma = "??";
                }
            }
        }
    }

    /*
     * READER CONFIGURATION ENUM
     */
    public static enum FormatType {

        VERT, XML, PROP, TEXT_PRO
    }

    /*
     * PRIVATE METHODS
     */
    private Iterator<Sentence> getDelegate(File file, Charset charset, String text, FormatType type) throws ResourcesParseException, FileNotFoundException {
        try {
            switch (type) {
                case VERT:
                    return file == null
                            ? new VertFormatSentenceReader(new Scanner(text))
                            : new VertFormatSentenceReader(new Scanner(file, charset.toString()));
                case XML:
                    return file == null
                            ? new XMLSentenceReader(text)
                            : new XMLSentenceReader(file, charset.toString());
                case PROP:
                    return file == null
                            ? new PropFormatSentenceReader(new Scanner(text))
                            : new PropFormatSentenceReader(new Scanner(file, charset.toString()));
                case TEXT_PRO:
                    return file == null
                            ? new TextProSentenceReader(new Scanner(text))
                            : new TextProSentenceReader(new Scanner(file, charset.toString()));
                default:
                    throw new IllegalArgumentException();
            }

        } catch (XMLStreamException e) {
            throw new ResourcesParseException(e);
        }
    }
}
