/*
 * Converts a tab-separated vertical text file, one token per line with <s> and </s> sentence
 * markers, into an XML file of <text>, <sent> and <word> elements. toXmlInternal streams the input
 * line by line, using the op flag to track whether a sentence is open and the tab string to track
 * indentation. Sentence and word IDs come from the Server singleton, whose word IDs are reset at
 * each sentence start. parse and createElements return an empty string and null, and main runs the
 * conversion on two command-line paths.
 */
package ilsp.linguisticTools;

import iai.utils.XMLUtils;

import ilsp.components.Server;
import ilsp.core.Document;
import ilsp.core.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class VertToXML {
        
        /**
         * Used both to decode the input and to encode the output, and written into the XML
         * declaration, so both files share one encoding.
         */
        String sEncoding = "UTF-8";
        
        public String parse(Document doc) 
        {
        	return "";
        }
        
        
        /**
         * The output file is created before the input is opened, so it is overwritten even if the
         * input cannot be read. The writer is closed first, and the reader is still closed if
         * closing the writer throws.
         */
        protected void toXmlInternal(File f , File fOut) throws Exception
        {

                // Current indentation as a run of tab characters, one per open element: one inside
                // <text>, two inside a <sent>.
                String tab = "";
                String tmp = "";
                               
                // True while a <sent> element is open; it decides whether a closing tag is needed
                // before the next <s> or at end of input.
                boolean op = false;



        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(fOut), sEncoding);
        BufferedReader br = null;
        try
        {

        // Reset before any output, as at each <s> below, so words that appear before the first
        // sentence marker also follow a reset.
        Server.getInstance().resetID();
            
                out.write("<?xml version=\"1.0\" encoding=\"" + sEncoding + "\"?>\n");
                  
        out.write("<text>\n");
                        tab += "\t";

                br = new BufferedReader(new InputStreamReader(new FileInputStream(f), sEncoding));
                
                while ((tmp = br.readLine())!=null)
                { 
                        // <s> starts a new sentence (closing any open one), </s> closes it
                        if (tmp.compareTo("<s>") == 0)
                        {
                                // A <s> that arrives while a sentence is still open closes that
                                // sentence first, so repeated <s> lines never produce nested
                                // <sent> elements.
                                if (op == true)
                                {
                                        tab = tab.substring(0, tab.length() - 1);
                                        out.write(tab+"</sent>\n");
                                }
                                
                                out.write(tab+"<sent id=\"" + Server.getInstance().getSentID() + "\">\n");
                                
                                op = true;
                                // Reset after the sentence ID is taken, so the words of each
                                // sentence get their IDs after a fresh reset.
                                Server.getInstance().resetID();
                                tab += "\t";
                                continue;
                        }
                        else if (tmp.compareTo("</s>") == 0 && op == true)
                        {
                                tab = tab.substring(0, tab.length() - 1);
                                op = false;
                                out.write(tab+"</sent>\n");
                                continue;
                        }
                        else if (tmp.compareTo("") != 0 && !tmp.startsWith("<doc ") && !tmp.startsWith("</s>") && !tmp.startsWith("<p class=") && !tmp.startsWith("</p>") && !tmp.startsWith("<g/>") && !tmp.startsWith("</doc>") && !tmp.startsWith("<gap") && tmp.length()>2 && !tmp.contains("cfclass"))
                        {
                                // Columns are token, tag and lemma in that order; any further
                                // columns are ignored.
                                String[] sArray = tmp.split("\t");
                                
                                // Lines without token, tag and lemma columns, or with an empty tag, are skipped.
                                if (sArray.length < 3 || sArray[1].length() == 0)
                                        continue;
                                
                                String lemma = sArray[2];
                                
                                // strip a "-X" lemma suffix matching the first letter of the tag
                                String suffix = "-"+sArray[1].charAt(0);
                                // The check ignores case. For example, tag "NN" with lemma
                                // "house-n" gives the suffix "-N", which matches "-n", so the
                                // lemma becomes "house".
                                if (sArray[2].toLowerCase().endsWith(suffix.toLowerCase()))
            {
                  try
                  {
                        // Removes exactly the hyphen and the letter; endsWith has already shown
                        // the lemma is at least two characters long.
                        lemma = sArray[2].substring(0, sArray[2].length() - 2);
                  }
                  catch (Exception e)
                  {
                        lemma = sArray[2];
                  }
                }
                                
                                if (sArray.length > 1)
                                {
                                        if (sArray[1].contains("`"))
                                        { 
                                                // Backquotes in the tag become apostrophes before
                                                // escaping, so "V`" is written as "V'".
                                                sArray[1] = sArray[1].replace("`", "'");
                                        }
                                        
                                        // All three attribute values go through XMLUtils.maskXML;
                                        // each word takes its ID from Server.getID.
                                        out.write(tab+"<word id=\""+Server.getInstance().getID()+"\" token=\""+XMLUtils.maskXML(sArray[0])+"\" tag=\""+XMLUtils.maskXML(sArray[1])+"\" lemma=\""+XMLUtils.maskXML(lemma)+"\"/>\n");
                                }
                        }
                        
                }
                
                // Closes a sentence left open when the input ends without a final </s>.
                if (op == true)
                {
                        tab = tab.substring(0, tab.length() - 1);
                        out.write(tab+"</sent>\n");
                }
                
                // Drops the last tab so that </text> lines up with the opening <text> at column
                // zero.
                tab = tab.substring(0, tab.length() - 1);
                out.write(tab+"</text>\n");
                
        }
        finally
        {
                try
                {
                        out.close();
                }
                finally
                {
                        if (br != null)
                                br.close();
                }
        }

        }

        
        public Element createElements(String sChunkerOutput) 
        {
                return null;
        }
        
        
        
        public static void main(String[] argv)
        {
                VertToXML vtx = new VertToXML();
                
                // A wrong argument count prints the usage line and exits with status 0.
                if(argv.length != 2) 
                { 
                        System.err.println("Program Usage: VertToXML <input_file> <output_file>."); 
                        System.exit(0); 
                } 
        
                try
                {
                        vtx.toXmlInternal(new File(argv[0]), new File(argv[1]));
                }
                catch (Exception e)
                {
                        // Only the input file name is reported; the exception itself is not
                        // printed, and the process exits with status 1.
                        System.err.println("VertToXML error while handling file " + argv[0]);
                        System.exit(1);
                }
        }
}
