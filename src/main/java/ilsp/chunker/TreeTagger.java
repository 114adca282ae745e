/*
 * Turns tab-separated tagger output, with one token, tag and lemma per line and <chunk> and
 * </chunk> lines around chunks, into XML of nested text, sent, clause, phrase and word elements.
 * Three toXmlInternal variants run the same line-by-line state machine. One reads a file and
 * writes to a file, one reads a file and returns a string, and one reads an in-memory string. Each
 * keeps two stacks: stkPhr for every chunk tag opened, including ignored and placeholder entries,
 * and realPhr for the elements actually written. Each also marks head words per phrase from the
 * inherited isHead and isFHead ranks, with ids drawn from the Server singleton. main checks
 * command-line arguments and writes either the XML or a plain copy of the input.
 */
package ilsp.chunker;

import iai.globals.Language;
import iai.resources.Paths;
import iai.utils.XMLUtils;

import ilsp.components.Server;
import ilsp.core.Document;
import ilsp.ioTools.FileIO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

public class TreeTagger extends Chunker {

    /**
     * Sets the declared XML encoding, the resource folder under the home path and an
     * XmlHeadPhraseHandler for the lower-cased language short form, then calls readHeadData once
     * those fields are set.
     */
    public TreeTagger(String lang, String enc) {
        super(lang);
        this.sEncoding = enc;

        resourcePath = Paths.getHome() + "/tools/TreeTagger";
        headParserSL = new XmlHeadPhraseHandler(Language.fromShortForm(getLanguage().toLowerCase()));

        readHeadData();
    }

    @Override
    public String parseToString(Document doc) {
        return doc.getParsedText();
    }

    /**
     * Writes XML for a chunker output file straight to fOut, flushing the buffered string at each
     * sentence end. iHead is the best head rank seen in the current phrase, where -1 means none
     * yet. sWordHead is the exact markup of the word currently marked head, kept so a stronger
     * later head can demote it.
     */
    protected void toXmlInternal(File fChunkerOutput, File fOut) throws IOException {
        // stkPhr mirrors every chunk tag opened in the input, including nested ones stored as
        // name_ignore and the fake_pc marker for nc chunks.
        Stack<String> stkPhr = new Stack<>();
        int iHead = -1;
        String sWordHead = "";
        String sH = "n";
        String sFH = "n";
        String tmp = "";
        // realPhr holds only the elements emitted to the XML, so its top is the phrase type used
        // for head lookup and its size is the number of levels still to close.
        Stack<String> realPhr = new Stack<>();

        // The writer opens in append mode, so the old file is removed first to make the output
        // start empty.
        fOut.delete();
        // Charset.forName throws for an unknown encoding name, which happens after the old output
        // file is already deleted.
        BufferedWriter out = new BufferedWriter(new FileWriter(fOut, Charset.forName(sEncoding), true));
        String sOut = "<?xml version=\"1.0\" encoding=\"" + sEncoding + "\"?>\n"
                + "<text>\n";
        String tab = "\t";
        // resetID is called after the sentence id is taken and before the clause id, so the
        // clause, phrase and word ids of each sentence are all drawn after a reset.
        sOut += tab + "<sent id=\"" + Server.getInstance().getSentID() + "\">\n";
        Server.getInstance().resetID();
        tab += "\t";
        sOut += tab + "<clause id=\"" + Server.getInstance().getID() + "\" type=\"\">\n";
        tab += "\t";

        // Both stacks start with sentence under clause, matching the two elements just opened; the
        // sentence delimiter branch pops two entries from each.
        stkPhr.push("sentence");
        realPhr.push("sentence");

        stkPhr.push("clause");
        realPhr.push("clause");


        BufferedReader br;
        // Input is decoded with getEncoding(), while the XML header above declares sEncoding.
        br = new BufferedReader(new InputStreamReader(new FileInputStream(fChunkerOutput), getEncoding()));
        try {


        // The loop reads one line ahead, so the delimiter branch can tell from nextLine whether
        // input remains before it opens another sentence. Only the first line has a byte order
        // mark removed.
        String nextLine = br.readLine();
        //Windows BOM
        nextLine = nextLine == null ? null : nextLine.replace("\uFEFF", "");

        //Read all the file lines
        while ((tmp = nextLine) != null) {
            //Read next file line
            nextLine = br.readLine();

            // Trimming strips surrounding spaces and tabs, so the exact comparison with ".\t$.\t."
            // below still matches with stray edge whitespace; inner tabs stay as field separators.
            tmp = tmp.trim();

            //Clause de-limiter encountered
            if (tmp.toLowerCase().contains("\tsent\t") || tmp.compareTo(".\t$.\t.") == 0 || tmp.toLowerCase().contains("\tsym.pun.sent\t")) {

                // A sentence-ending token is recognized by a field equal to sent or sym.pun.sent
                // between tabs, in any case, or by the exact line ".\t$.\t.". It is written as a
                // non-head word, then the clause and sentence are closed; the line needs three
                // fields.
                String[] sArray = tmp.split("\t");
                sOut += tab + "<word id=\"" + Server.getInstance().getID() + "\" head=\"n\" fhead=\"n\" token=\""
                        + sArray[0] + "\" tag=\"" + sArray[1] + "\" lemma=\""
                        + sArray[2] + "\"/>\n";

                // tab drops one level for </clause> and another for </sent>; from the starting
                // three tabs this leaves one, the indentation of a sent element.
                tab = tab.substring(0, tab.length() - 1);
                sOut += tab + "</clause>\n";


                // Removes the clause and sentence entries pushed when the sentence was opened.
                try {
                    tab = tab.substring(0, tab.length() - 1);
                    stkPhr.pop();
                    stkPhr.pop();
                    realPhr.pop();
                    realPhr.pop();
                } catch (Exception e) {
                    // If a stack runs out, this writes </sent> and </text>, flushes the buffer and
                    // returns, ending the conversion at that line; the finally block still closes
                    // both streams.
                    sOut += tab + "</sent>\n"
                            + "</text>";

                    out.write(sOut);

                    sOut = "";

                    return;
                }
                // The finished sentence is flushed and the buffer emptied, so later replaceLast
                // calls only see text from the current sentence.
                sOut += tab + "</sent>\n";

                out.write(sOut);

                sOut = "";
                //Add next sentence
                if (nextLine != null) {
                    // A new sent and clause are opened whenever another line follows, even a
                    // trailing blank one; that gives an empty sentence, which closeOpenElements
                    // closes at the end.
                    iHead = 0;
                    sWordHead = "";
                    sOut += tab + "<sent id=\"" + Server.getInstance().getSentID() + "\">\n";
                    Server.getInstance().resetID();
                    tab += "\t";
                    sOut += tab + "<clause id=\"" + Server.getInstance().getID()
                            + "\" type=\"\">\n";
                    tab += "\t";

                    stkPhr.push("sentence");
                    realPhr.push("sentence");
                    stkPhr.push("clause");
                    realPhr.push("clause");


                }


            } else if (isSkippedLine(tmp)) {
                //This is not a TAB token or an < >
                continue;
            } else if (tmp.startsWith("</") && tmp.endsWith(">")) {
                //</clause>,</np>,</vg>,</sentence>
                //anything else that starts like that should ignored
                String cur = stkPhr.pop();

                // A closing line pops the top of stkPhr without comparing its tag name. A
                // name_ignore entry wrote nothing, so the PC phrase is closed only when fake_pc
                // lies beneath it; any other entry there is pushed back. Example: <np> inside <nc>
                // pushes np_ignore over nc_ignore. </np> pops np_ignore, finds nc_ignore, pushes
                // it back and writes nothing.
                if (cur.endsWith("_ignore")) {
                    String prev = stkPhr.pop();
                    if (prev.compareTo("fake_pc") == 0) {
                        tab = tab.substring(0, tab.length() - 1);
                        sOut += tab + "</phrase>\n";
                        realPhr.pop();
                    } else {
                        stkPhr.push(prev);
                    }
                } else {

                    // A real phrase was on top, so </phrase> is written one level out and its
                    // realPhr entry removed.
                    tab = tab.substring(0, tab.length() - 1);
                    sOut += tab + "</phrase>\n";

                    realPhr.pop();


                }

            } else if (tmp.startsWith("<") && tmp.endsWith(">")) {
                // Strips the angle brackets, so a line <NC> yields the name NC.
                tmp = tmp.replace("<", "");
                tmp = tmp.replace(">", "");

                // Popping and pushing back reads the innermost open chunk without changing the
                // stack.
                String prev = stkPhr.pop();
                stkPhr.push(prev);
                // A chunk whose name starts with nc, in any case, opened directly under clause or
                // sentence becomes a PC phrase. A placeholder word with token, tag and lemma "-"
                // is written as its fhead, and fake_pc marks the phrase on stkPhr. The chunk
                // itself goes on as nc_ignore, so its closing tag later finds fake_pc beneath it.
                if ((prev.toLowerCase().compareTo("clause") == 0 || prev.toLowerCase().compareTo("sentence") == 0) && tmp.toLowerCase().startsWith("nc")) {
                    sOut += tab + "<phrase id=\"" + Server.getInstance().getID() + "\" type=\"PC\">\n";
                    iHead = -1;
                    sWordHead = new String("");
                    tab += "\t";
                    stkPhr.push("fake_pc");

                    realPhr.push("pc");
                    sOut += tab + "<word id=\"" + Server.getInstance().getID() + "\" head=\"n\" fhead=\"y\" token=\"-\""
                            + " tag=\"-\"" + " lemma=\"-\"/>\n";
                    stkPhr.push(tmp + "_ignore");


                } else if (prev.toLowerCase().contains("clause") || prev.toLowerCase().contains("sentence")) {

                    // Any other chunk opened directly under clause or sentence becomes a phrase
                    // typed with the chunk name and restarts the head search; contains is used
                    // here, so any entry holding either word qualifies.
                    sOut += tab + "<phrase id=\"" + Server.getInstance().getID() + "\" type=\"" + tmp + "\">\n";
                    tab += "\t";
                    stkPhr.push(tmp);


                    realPhr.push(tmp);
                    iHead = -1;
                    sWordHead = new String("");

                } else {

                    // A chunk opened inside another chunk writes no element, so its words land in
                    // the enclosing phrase.
                    stkPhr.push(tmp + "_ignore");
                }

            } else {
                // Any other line is a token line, split on tabs into token, tag and lemma. The
                // head rank is looked up for the innermost written element, which is the clause or
                // sentence when the word sits outside any phrase.
                String[] sArray = tmp.split("\t");

                String phrTyp = realPhr.pop();
                realPhr.push(phrTyp);

                // isHead and isFHead get the XML-masked tag for the SL side; only positive results
                // count.
                int isHead = isHead(phrTyp, XMLUtils.maskXML(sArray[1]), "SL");
                int isFHead = isFHead(phrTyp, XMLUtils.maskXML(sArray[1]), "SL");
                sFH = "n";
                if (isFHead > 0) {
                    sFH = "y";
                }
                sH = "n";
                // A word becomes head when its rank beats the best so far. replaceLast is given
                // the previous head's markup and its head="n" form, and the new markup is kept in
                // sWordHead. Example: ranks 2, 2, 1 make the second word head when
                // headPriorityLeft is false and the first when true; the rank-1 word never wins.
                if (isHead > iHead && isHead > 0) {
                    sH = "y";
                    iHead = isHead;
                    String sTmp = sWordHead.replace("head=\"y\" fhead=", "head=\"n\" fhead=");

                    sOut = replaceLast(sOut, sWordHead, sTmp);

                    sWordHead = new String("<word id=\"" + Server.getInstance().getID() + "\""
                            + " head=\"" + sH + "\"" + " fhead=\"" + sFH + "\""
                            + " token=\"" + XMLUtils.maskXML(sArray[0]) + "\"" + " tag=\"" + XMLUtils.maskXML(sArray[1]) + "\""
                            + " lemma=\"" + XMLUtils.maskXML(sArray[2]) + "\"" + "/>");


                    sOut += tab + sWordHead + "\n";
                } else if (isHead == iHead && !headParserSL.headPriorityLeft(phrTyp) && isHead > 0) {
                    // On a tie the later word takes the head only when headPriorityLeft is false
                    // for the phrase type.
                    sH = "y";

                    String sTmp = sWordHead.replace("head=\"y\" fhead=", "head=\"n\" fhead=");

                    sOut = replaceLast(sOut, sWordHead, sTmp);

                    sWordHead = new String("<word id=\"" + Server.getInstance().getID() + "\""
                            + " head=\"" + sH + "\"" + " fhead=\"" + sFH + "\""
                            + " token=\"" + XMLUtils.maskXML(sArray[0]) + "\"" + " tag=\"" + XMLUtils.maskXML(sArray[1]) + "\""
                            + " lemma=\"" + XMLUtils.maskXML(sArray[2]) + "\"" + "/>");


                    sOut += tab + sWordHead + "\n";
                } else {
                    // Non-head words get head="n", but fhead still follows isFHead, so a phrase
                    // can have several fhead="y" words.
                    sOut += tab + "<word id=\"" + Server.getInstance().getID() + "\""
                            + " head=\"" + sH + "\"" + " fhead=\"" + sFH + "\""
                            + " token=\"" + XMLUtils.maskXML(sArray[0]) + "\"" + " tag=\"" + XMLUtils.maskXML(sArray[1]) + "\""
                            + " lemma=\"" + XMLUtils.maskXML(sArray[2]) + "\"" + "/>\n";
                }

            }
        }

        // tab is cut by one level per element still open, and closeOpenElements adds them back per
        // element. Example: input ending inside an NP leaves realPhr [sentence, clause, NP] and
        // four tabs, so tab drops to one tab. </phrase> then gets three tabs, </clause> two and
        // </sent> one, and </text> follows with none.
        tab = tab.substring(0, tab.length() - realPhr.size());
        sOut += closeOpenElements(realPhr, tab);
        tab = tab.substring(0, tab.length() - 1);
        sOut += tab + "</text>\n";
        out.write(sOut);
        sOut = "";
        } finally {
            br.close();
            out.close();
        }
    }

    @Override
    protected String toXmlInternal(File fChunkerOutput) throws IOException {
        // Same conversion as the file-writing variant, but the whole document is built in one
        // string and returned, so replaceLast searches all output so far. The delimiter pops are
        // unguarded here, so an empty stack propagates EmptyStackException.
        Stack<String> stkPhr = new Stack<>();
        int iHead = -1;
        String sWordHead = "";
        String sH = "n";
        String sFH = "n";
        String tmp = "";
        Stack<String> realPhr = new Stack<>();

        String sOut = "<?xml version=\"1.0\" encoding=\"" + sEncoding + "\"?>\n"
                + "<text>\n";
        String tab = "\t";
        sOut += tab + "<sent id=\"" + Server.getInstance().getSentID() + "\">\n";
        Server.getInstance().resetID();
        tab += "\t";
        sOut += tab + "<clause id=\"" + Server.getInstance().getID() + "\" type=\"\">\n";
        tab += "\t";

        stkPhr.push("sentence");
        realPhr.push("sentence");

        stkPhr.push("clause");
        realPhr.push("clause");


        BufferedReader br;
        // Only the reader needs closing here; the finally block closes it whether the loop
        // finishes or throws.
        br = new BufferedReader(new InputStreamReader(new FileInputStream(fChunkerOutput), getEncoding()));
        try {


        String nextLine = br.readLine();
        //Windows BOM
        nextLine = nextLine == null ? null : nextLine.replace("\uFEFF", "");

        //Read all the file lines
        while ((tmp = nextLine) != null) {
            //Read next file line
            nextLine = br.readLine();

            tmp = tmp.trim();


            //Clause de-limiter encountered
            if (tmp.toLowerCase().contains("\tsent\t") || tmp.compareTo(".\t$.\t.") == 0 || tmp.toLowerCase().contains("\tsym.pun.sent\t")) {

                String[] sArray = tmp.split("\t");
                sOut += tab + "<word id=\"" + Server.getInstance().getID() + "\" head=\"n\" fhead=\"n\" token=\""
                        + sArray[0] + "\" tag=\"" + sArray[1] + "\" lemma=\""
                        + sArray[2] + "\"/>\n";

                tab = tab.substring(0, tab.length() - 1);
                sOut += tab + "</clause>\n";

                tab = tab.substring(0, tab.length() - 1);
                sOut += tab + "</sent>\n";

                stkPhr.pop();
                stkPhr.pop();
                realPhr.pop();
                realPhr.pop();


                //Add next sentence
                if (nextLine != null) {
                    iHead = 0;
                    sWordHead = "";
                    sOut += tab + "<sent id=\"" + Server.getInstance().getSentID() + "\">\n";
                    Server.getInstance().resetID();
                    tab += "\t";
                    sOut += tab + "<clause id=\"" + Server.getInstance().getID()
                            + "\" type=\"\">\n";
                    tab += "\t";

                    stkPhr.push("sentence");
                    realPhr.push("sentence");
                    stkPhr.push("clause");
                    realPhr.push("clause");


                }


            } else if (isSkippedLine(tmp)) {
                //This is not a TAB token or an < >
                continue;
            } else if (tmp.startsWith("</") && tmp.endsWith(">")) {
                //</clause>,</np>,</vg>,</sentence>
                //anything else that starts like that should ignored
                String cur = stkPhr.pop();

                if (cur.endsWith("_ignore")) {
                    String prev = stkPhr.pop();
                    if (prev.compareTo("fake_pc") == 0) {
                        tab = tab.substring(0, tab.length() - 1);
                        sOut += tab + "</phrase>\n";
                        realPhr.pop();
                    } else {
                        stkPhr.push(prev);
                    }
                } else {

                    tab = tab.substring(0, tab.length() - 1);
                    sOut += tab + "</phrase>\n";

                    realPhr.pop();


                }

            } else if (tmp.startsWith("<") && tmp.endsWith(">")) {
                tmp = tmp.replace("<", "");
                tmp = tmp.replace(">", "");

                String prev = stkPhr.pop();
                stkPhr.push(prev);
                if ((prev.toLowerCase().compareTo("clause") == 0 || prev.toLowerCase().compareTo("sentence") == 0) && tmp.toLowerCase().startsWith("nc")) {
                    sOut += tab + "<phrase id=\"" + Server.getInstance().getID() + "\" type=\"PC\">\n";
                    iHead = -1;
                    sWordHead = new String("");
                    tab += "\t";
                    stkPhr.push("fake_pc");

                    realPhr.push("pc");
                    sOut += tab + "<word id=\"" + Server.getInstance().getID() + "\" head=\"n\" fhead=\"y\" token=\"-\""
                            + " tag=\"-\"" + " lemma=\"-\"/>\n";
                    stkPhr.push(tmp + "_ignore");
                } else if (prev.toLowerCase().contains("clause") || prev.toLowerCase().contains("sentence")) {

                    sOut += tab + "<phrase id=\"" + Server.getInstance().getID() + "\" type=\"" + tmp + "\">\n";
                    tab += "\t";
                    stkPhr.push(tmp);


                    realPhr.push(tmp);
                    iHead = -1;
                    sWordHead = new String("");

                } else {

                    stkPhr.push(tmp + "_ignore");
                }

            } else {
                String[] sArray = tmp.split("\t");

                String phrTyp = realPhr.pop();
                realPhr.push(phrTyp);

                int isHead = isHead(phrTyp, XMLUtils.maskXML(sArray[1]), "SL");
                int isFHead = isFHead(phrTyp, XMLUtils.maskXML(sArray[1]), "SL");
                sFH = "n";
                if (isFHead > 0) {
                    sFH = "y";
                }
                sH = "n";
                if (isHead > iHead && isHead > 0) {
                    sH = "y";
                    iHead = isHead;
                    String sTmp = sWordHead.replace("head=\"y\" fhead=", "head=\"n\" fhead=");

                    sOut = replaceLast(sOut, sWordHead, sTmp);

                    sWordHead = new String("<word id=\"" + Server.getInstance().getID() + "\""
                            + " head=\"" + sH + "\"" + " fhead=\"" + sFH + "\""
                            + " token=\"" + XMLUtils.maskXML(sArray[0]) + "\"" + " tag=\"" + XMLUtils.maskXML(sArray[1]) + "\""
                            + " lemma=\"" + XMLUtils.maskXML(sArray[2]) + "\"" + "/>");


                    sOut += tab + sWordHead + "\n";
                } else if (isHead == iHead && !headParserSL.headPriorityLeft(phrTyp) && isHead > 0) {
                    sH = "y";

                    String sTmp = sWordHead.replace("head=\"y\" fhead=", "head=\"n\" fhead=");

                    sOut = replaceLast(sOut, sWordHead, sTmp);

                    sWordHead = new String("<word id=\"" + Server.getInstance().getID() + "\""
                            + " head=\"" + sH + "\"" + " fhead=\"" + sFH + "\""
                            + " token=\"" + XMLUtils.maskXML(sArray[0]) + "\"" + " tag=\"" + XMLUtils.maskXML(sArray[1]) + "\""
                            + " lemma=\"" + XMLUtils.maskXML(sArray[2]) + "\"" + "/>");


                    sOut += tab + sWordHead + "\n";
                } else {
                    sOut += tab + "<word id=\"" + Server.getInstance().getID() + "\""
                            + " head=\"" + sH + "\"" + " fhead=\"" + sFH + "\""
                            + " token=\"" + XMLUtils.maskXML(sArray[0]) + "\"" + " tag=\"" + XMLUtils.maskXML(sArray[1]) + "\""
                            + " lemma=\"" + XMLUtils.maskXML(sArray[2]) + "\"" + "/>\n";
                }

            }
        }

        tab = tab.substring(0, tab.length() - realPhr.size());
        sOut += closeOpenElements(realPhr, tab);
        // Any element still open was closed above, so one level is removed for
        // </text>.
        tab = tab.substring(0, tab.length() - 1);
        sOut += tab + "</text>\n";
        return sOut;
        } finally {
            br.close();
        }
    }

    @Override
    protected String toXmlInternal(String sChunker) {
        // String-input variant: lines come from splitting sChunker on newlines, and i counts
        // consumed lines, so i < size stands in for the file variants' look-ahead read. The
        // sentence-ending token's fields are masked with maskXML here.
        Stack<String> stkPhr = new Stack<String>();
        int iHead = -1;
        int i = 0;
        String sWordHead = "";
        String sH = "n";
        String sFH = "n";
        String tmp = "";
        Stack<String> realPhr = new Stack<String>();

        ArrayList<String> sChunkerOut = new ArrayList<String>(Arrays.asList(sChunker.split("\n")));
        // Reassigning the parameter only drops this method's reference; the list already holds the
        // lines.
        sChunker = "";
        int size = sChunkerOut.size();
        String sOut = "<?xml version=\"1.0\" encoding=\"" + sEncoding + "\"?>\n"
                + "<text>\n";
        String tab = "\t";
        sOut += tab + "<sent id=\"" + Server.getInstance().getSentID() + "\">\n";
        Server.getInstance().resetID();
        tab += "\t";
        sOut += tab + "<clause id=\"" + Server.getInstance().getID() + "\" type=\"\">\n";
        tab += "\t";

        stkPhr.push("sentence");
        realPhr.push("sentence");

        stkPhr.push("clause");
        realPhr.push("clause");


        // Each pass takes and removes the first list element and prints the fraction i/size to
        // standard output, skipped lines included. Example: four lines print 0.25, 0.5, 0.75 and
        // 1.0.
        while (i < size) {
            ++i;
            //Read next line
            tmp = sChunkerOut.get(0).trim();
            sChunkerOut.remove(0);
            System.out.println("Percentage finished: " + (float) i / size);

            //Clause de-limiter encountered
            if (tmp.toLowerCase().contains("\tsent\t") || tmp.compareTo(".\t$.\t.") == 0 || tmp.toLowerCase().contains("\tsym.pun.sent\t")) {

                String[] sArray = tmp.split("\t");

                sOut += tab + "<word id=\"" + Server.getInstance().getID() + "\" head=\"n\" fhead=\"n\" token=\""
                        + XMLUtils.maskXML(sArray[0]) + "\" tag=\"" + XMLUtils.maskXML(sArray[1]) + "\" lemma=\""
                        + XMLUtils.maskXML(sArray[2]) + "\"/>\n";

                tab = tab.substring(0, tab.length() - 1);
                sOut += tab + "</clause>\n";

                tab = tab.substring(0, tab.length() - 1);
                sOut += tab + "</sent>\n";

                stkPhr.pop();
                stkPhr.pop();
                realPhr.pop();
                realPhr.pop();


                //Add next sentence
                if (i < size) {
                    // i < size means lines remain after the delimiter, so a new sent and clause
                    // are opened, again even when only blank lines follow.
                    iHead = 0;
                    sWordHead = "";
                    sOut += tab + "<sent id=\"" + Server.getInstance().getSentID() + "\">\n";
                    Server.getInstance().resetID();
                    tab += "\t";
                    sOut += tab + "<clause id=\"" + Server.getInstance().getID()
                            + "\" type=\"\">\n";
                    tab += "\t";

                    stkPhr.push("sentence");
                    realPhr.push("sentence");
                    stkPhr.push("clause");
                    realPhr.push("clause");

                }


            } else if (isSkippedLine(tmp)) {
                //This is not a TAB token or an < >
                continue;
            } else if (tmp.startsWith("</") && tmp.endsWith(">")) {
                //</clause>,</np>,</vg>,</sentence>
                //anything else that starts like that should ignored
                String cur = stkPhr.pop();

                if (cur.endsWith("_ignore")) {
                    String prev = stkPhr.pop();
                    if (prev.compareTo("fake_pc") == 0) {
                        tab = tab.substring(0, tab.length() - 1);
                        sOut += tab + "</phrase>\n";
                        realPhr.pop();
                    } else {
                        stkPhr.push(prev);
                    }
                } else {

                    tab = tab.substring(0, tab.length() - 1);
                    sOut += tab + "</phrase>\n";

                    realPhr.pop();


                }

            } else if (tmp.startsWith("<") && tmp.endsWith(">")) {
                tmp = tmp.replace("<", "");
                tmp = tmp.replace(">", "");

                String prev = stkPhr.pop();
                stkPhr.push(prev);
                if ((prev.toLowerCase().compareTo("clause") == 0 || prev.toLowerCase().compareTo("sentence") == 0) && tmp.toLowerCase().startsWith("nc")) {
                    sOut += tab + "<phrase id=\"" + Server.getInstance().getID() + "\" type=\"PC\">\n";
                    iHead = -1;
                    sWordHead = new String("");
                    tab += "\t";
                    stkPhr.push("fake_pc");

                    realPhr.push("pc");
                    sOut += tab + "<word id=\"" + Server.getInstance().getID() + "\" head=\"n\" fhead=\"y\" token=\"-\""
                            + " tag=\"-\"" + " lemma=\"-\"/>\n";
                    stkPhr.push(tmp + "_ignore");
                } else if (prev.toLowerCase().contains("clause") || prev.toLowerCase().contains("sentence")) {

                    sOut += tab + "<phrase id=\"" + Server.getInstance().getID() + "\" type=\"" + tmp + "\">\n";
                    tab += "\t";
                    stkPhr.push(tmp);


                    realPhr.push(tmp);
                    iHead = -1;
                    sWordHead = new String("");

                } else {

                    stkPhr.push(tmp + "_ignore");
                }

            } else {
                String[] sArray = tmp.split("\t");

                String phrTyp = realPhr.pop();
                realPhr.push(phrTyp);

                int isHead = isHead(phrTyp, XMLUtils.maskXML(sArray[1]), "SL");
                int isFHead = isFHead(phrTyp, XMLUtils.maskXML(sArray[1]), "SL");
                sFH = "n";
                if (isFHead > 0) {
                    sFH = "y";
                }
                sH = "n";
                if (isHead > iHead && isHead > 0) {
                    sH = "y";
                    iHead = isHead;
                    String sTmp = sWordHead.replace("head=\"y\" fhead=", "head=\"n\" fhead=");

                    sOut = replaceLast(sOut, sWordHead, sTmp);

                    sWordHead = new String("<word id=\"" + Server.getInstance().getID() + "\""
                            + " head=\"" + sH + "\"" + " fhead=\"" + sFH + "\""
                            + " token=\"" + XMLUtils.maskXML(sArray[0]) + "\"" + " tag=\"" + XMLUtils.maskXML(sArray[1]) + "\""
                            + " lemma=\"" + XMLUtils.maskXML(sArray[2]) + "\"" + "/>");


                    sOut += tab + sWordHead + "\n";
                } else if (isHead == iHead && !headParserSL.headPriorityLeft(phrTyp) && isHead > 0) {
                    sH = "y";

                    String sTmp = sWordHead.replace("head=\"y\" fhead=", "head=\"n\" fhead=");

                    sOut = replaceLast(sOut, sWordHead, sTmp);

                    sWordHead = new String("<word id=\"" + Server.getInstance().getID() + "\""
                            + " head=\"" + sH + "\"" + " fhead=\"" + sFH + "\""
                            + " token=\"" + XMLUtils.maskXML(sArray[0]) + "\"" + " tag=\"" + XMLUtils.maskXML(sArray[1]) + "\""
                            + " lemma=\"" + XMLUtils.maskXML(sArray[2]) + "\"" + "/>");


                    sOut += tab + sWordHead + "\n";
                } else {
                    sOut += tab + "<word id=\"" + Server.getInstance().getID() + "\""
                            + " head=\"" + sH + "\"" + " fhead=\"" + sFH + "\""
                            + " token=\"" + XMLUtils.maskXML(sArray[0]) + "\"" + " tag=\"" + XMLUtils.maskXML(sArray[1]) + "\""
                            + " lemma=\"" + XMLUtils.maskXML(sArray[2]) + "\"" + "/>\n";
                }

            }
        }

        tab = tab.substring(0, tab.length() - realPhr.size());
        sOut += closeOpenElements(realPhr, tab);
        tab = tab.substring(0, tab.length() - 1);
        sOut += tab + "</text>\n";
        return sOut;
    }

    /**
     * Matches lines with nothing to convert: empty lines, lines starting with <doc, <s>, <s, </s>,
     * <p class=, </p>, <g/>, </doc> or <gap, any line of two characters or fewer, and any line
     * containing cfclass. Callers test for the sentence delimiter first.
     */
    private boolean isSkippedLine(String tmp) {
        return tmp.compareTo("") == 0 || tmp.startsWith("<doc ") || tmp.startsWith("<s>") || tmp.startsWith("<s ")
                || tmp.startsWith("</s>") || tmp.startsWith("<p class=") || tmp.startsWith("</p>") || tmp.startsWith("<g/>")
                || tmp.startsWith("</doc>") || tmp.startsWith("<gap") || tmp.length() <= 2 || tmp.contains("cfclass");
    }

    /**
     * Pops realPhr until empty, writing </sent> for sentence, </clause> for clause and </phrase>
     * for anything else, pc included. Indentation is the given tab plus one tab per entry still
     * below, so callers pass tab already trimmed by the stack size.
     */
    private String closeOpenElements(Stack<String> realPhr, String tab) {
        String sClose = "";
        while (!realPhr.isEmpty()) {
            String sPhr = realPhr.pop();
            String sTag = sPhr.equals("sentence") ? "sent" : sPhr.equals("clause") ? "clause" : "phrase";
            sClose += tab + "\t".repeat(realPhr.size()) + "</" + sTag + ">\n";
        }
        return sClose;
    }

    public static void main(String[] args) {
        // Expects five arguments: language (en or de), input file, encoding (utf-8, iso-8859-7 or
        // iso-8859-15), output mode (xml or normal) and output file. Language, encoding and mode
        // are checked case-insensitively before any work starts.
        if (args.length == 5) {
            if (args[0].toLowerCase().compareTo("en") == 0 || args[0].toLowerCase().compareTo("de") == 0) {
                if (args[2].toLowerCase().compareTo("utf-8") == 0 || args[2].toLowerCase().compareTo("iso-8859-7") == 0
                        || args[2].toLowerCase().compareTo("iso-8859-15") == 0) {
                    if (args[3].toLowerCase().compareTo("xml") == 0 || args[3].toLowerCase().compareTo("normal") == 0) {



                        TreeTagger parser = new TreeTagger(args[0], args[2]);
                        parser.sEncoding = args[2];
                        // xml mode converts the input file directly into the output file; an
                        // IOException is printed and main then returns normally.
                        if (args[3].toLowerCase().compareTo("xml") == 0) {
                            try {
                                parser.toXmlInternal(new File(args[1]), new File(args[4]));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // normal mode writes the text returned by readFileToString to the
                            // output file, using getEncoding() for both reading and writing; no
                            // XML conversion is done.
                            FileIO.writeFile(new File(args[4]), FileIO.readFileToString(new File(args[1]), parser.getEncoding(), 0), parser.getEncoding());
                        }
                        
                        
                    } else {
                        System.err.println("Wrong output type.\nProgram output can be in normal form (normal) or XML (xml)");
                    }
                } else {
                    System.err.println("Wrong file encoding.\nFile encoding can be utf-8 , iso-8859-7 or iso-8859-15");
                }
            } else {
                System.err.println("Wrong source text language."
                        + "\nLanguage can either be EN for English or DE for German");
            }
        } else {
            System.err.print("Wrong number of arguments.\nProgram usage is: ");
            System.err.println("TreeTagger <Language> <file_name> <file_encoding> <output> <output_file>");
            System.err.println("Where <Language>: the source text language\n"
                    + "      <file_encoding>: utf-8 , iso-8859-7 , iso-8859-15\n"
                    + "      <output>: normal or xml\n"
                    + "      <output_file> The output filename");
        }
    }
}
