/*
 * Turns a vertical-format file into plain text, one line per sentence. It runs VertToXML into a
 * temporary file, reads that file back as UTF-8, and swaps entities through characterConversions.
 * It then parses the text into a Document and joins each sentence's word forms with spaces. Empty
 * forms are dropped, as are one-char forms that are not ASCII letters or digits.
 */
package ilsp.linguisticTools;

import ilsp.components.FromXmlToInternal;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.ioTools.FileIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VertToRawText {
	
	/**
	 * Keys are used as regular expressions and values as replacement strings in replaceAll. Regex
	 * metacharacters in a key, or $ and \ in a value, act as syntax.
	 */
	private static final Map<String,String> characterConversions = new HashMap<String,String>();
	static
	{
		characterConversions.put("&sulig;", "");
	}
	
	
	public static String transformToRawText(String fileName, String fileEncoding)
	{
		try {
			// Appending the current time in milliseconds keeps the temp name from matching the
			// input file's name.
			String tempFileName = fileName+new Date().getTime()+"-tmp-delete-for-debug";
			VertToXML.main(new String[] { fileName, tempFileName });
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(tempFileName), "UTF-8"));
			StringBuilder string = new StringBuilder();
			String nextLine = null;
			while((nextLine = reader.readLine()) != null)
			{
				nextLine = normalizeCharacters(nextLine);
				string.append(nextLine);
				string.append("\n");
			}
			
			reader.close();
			// The temp file is removed only after a full read. An IOException before this point
			// leaves it on disk.
			File tmpFile = new File(tempFileName);
			tmpFile.delete();
			
			Document doc = new Document(0);
			FromXmlToInternal fxti = new FromXmlToInternal(doc, string.toString());
			fxti.transformXML();
			String rawText = "";
			for(Element sentenceElement : doc.getElements())
			{
				// Each top-level element is cast to Sentence and each of its words to Word.
				for(Element wordElement : ((Sentence)sentenceElement).getWords())
				{
					Word word = (Word)wordElement;
					// Example: "," and a single non-ASCII letter are skipped, while "a", "7" and
					// any form of two or more chars are kept.
					if(word.getForm().isEmpty() || 
						(word.getForm().length() == 1 && 
							!((word.getForm().charAt(0) >= 'a' && word.getForm().charAt(0) <= 'z') || 
							(word.getForm().charAt(0) >= 'A' && word.getForm().charAt(0) <= 'Z') ||
							(word.getForm().charAt(0) >= '0' && word.getForm().charAt(0) <= '9'))))
					{
						continue;
					}
					else
					{
						rawText += word.getForm()+" ";
					}
				}
				// Every sentence ends in ".\n" after the trailing space, e.g. "Das ist gut .\n".
				rawText += ".\n";
			}
			
			return rawText;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private static String normalizeCharacters( String ch)
	{
		String returnVal = ch;
		for(Map.Entry<String, String> entry : characterConversions.entrySet())
		{
			returnVal = returnVal.replaceAll(entry.getKey(), entry.getValue());
		}
		return returnVal;
	}

	
	/**
	 * Arguments are input file, encoding and output file. The output is written through the
	 * two-argument writeFile.
	 */
	public static void main(String[] args) {
		String out = transformToRawText(args[0], args[1]);
		FileIO.writeFile(new File(args[2]), out);
	}
}
