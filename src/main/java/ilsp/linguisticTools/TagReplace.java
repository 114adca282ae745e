/*
 * Builds XML output from two tagging tools for two input files, then copies the tags of the second
 * tool into the first tool's XML. main picks the tools by name. It calls toXML on whichever of the
 * four tool fields the constructor filled, then passes both XML strings to transformTags.
 * transformTags pairs the n-th word line of one XML with the n-th word line of the other, so both
 * must hold the same words in the same order. The result is written in the first tool's encoding.
 */
package ilsp.linguisticTools;

import ilsp.chunker.Chunker;
import ilsp.chunker.TreeTagger;
import ilsp.ioTools.FileIO;
import ilsp.tagger.RfTagger;
import ilsp.tagger.Tagger;

import java.io.File;

/**
 * Replaces the word tags of one tool's xml output with the tags of another tool's output.
 */
public class TagReplace {
	
	private Chunker fChunker = null;
	private Tagger fTagger = null;
	private Chunker tChunker = null;
	private Tagger tTagger = null;
	private String sTool1 = "";
	
	/**
	 * Names must match "TREETAGGER" or "RFTTAGGER" exactly. For each side exactly one of the
	 * chunker/tagger fields is set, and main expects one of them to be non-null.
	 */
	public TagReplace(String tool1, String tool2){
		
		sTool1 = tool1;
		if (tool1.compareTo("TREETAGGER")==0) fChunker = new TreeTagger("de", "ISO-8859-15");
		else if (tool1.compareTo("RFTTAGGER")==0) fTagger = new RfTagger();
		
		if (tool2.compareTo("TREETAGGER")==0) tChunker = new TreeTagger("de", "ISO-8859-15");
		else if (tool2.compareTo("RFTTAGGER")==0) tTagger = new RfTagger();
	}

	/**
	 * j is a cursor into the second XML that moves forward only. Each word line of the first XML
	 * takes the next word line found in the second.
	 */
	protected String transformTags(String xml1, String xml2) {
		String[] sArray1 = xml1.split("\n");
		String[] sArray2 = xml2.split("\n");
		int j=0;
		String[] aTMP, aTMP2;
		for(int i=0;i<sArray1.length;i++){
			String tmp = sArray1[i];
			// Phrase and clause lines, and placeholder tokens with token "-" and tag "-", are left
			// untouched. They do not use up a word line of the second XML.
			if(tmp.contains("<phrase") || tmp.contains("<clause") ||  tmp.contains("</phrase") || tmp.contains("</clause") || tmp.contains("token=\"-\" tag=\"-\"")) continue;
			if(tmp.contains("<word")){
				// Splitting on tag=" leaves the text before the attribute in aTMP[0]. The loop
				// below drops the old tag value from aTMP[1] up to its closing quote.
				aTMP = tmp.split("tag=\"");
				while (aTMP[1].charAt(0)!='"') aTMP[1] = aTMP[1].substring(1);
				while (!sArray2[j].contains("<word")) j++;
				aTMP2 = sArray2[j].split("tag=\"");
				String tag2="";
				try{
					tag2 = aTMP2[1];
				}
				catch (Exception e){
					System.out.println("2>>>> "+sArray2[j]);
					System.out.println("1>>>> "+tmp);
				}
				tag2="";
				// Collects the second tool's tag up to its closing quote.
				while (aTMP2[1].charAt(0)!='"'){tag2 = tag2+aTMP2[1].substring(0,1); aTMP2[1] = aTMP2[1].substring(1);} 
				// Example: a first line of <word token="Haus" tag="NN" lemma="x"/> and a second
				// tag of NN.Nom give <word token="Haus" tag="NN.Nom" lemma="x"/>.
				sArray1[i] = aTMP[0]+"tag=\""+tag2+aTMP[1];
				j++;
			}
		}
		xml1 = "";
		// Every line, the last one included, is rejoined with a trailing newline.
		for(int i=0;i<sArray1.length;i++) xml1 = xml1+sArray1[i]+"\n";
		return xml1;
	}
	
	public static void main(String[] args) {
		String sFrom = "";
		String sTo = "";
		// Expects tool=file for both inputs plus an output path.
		if ((args.length<3)){
			System.out.println("Invalid program arguments.\n"
					+ "Program usage: TagReplace <tool_name_1>=<Input_file_1> <tool_name_2>=<Input_file_2> <Output_file>");
			System.out.println("Where tool_name: {TREETAGGER, RFTTAGGER}");
			System.exit(0);
		}
		String[] in1 = args[0].split("=");
		String[] in2 = args[1].split("=");
		if ((in1.length<2) || (in2.length<2)){
			System.out.println("Invalid program arguments.\n"
					+ "Program usage: TagReplace <tool_name_1>=<Input_file_1> <tool_name_2>=<Input_file_2> <Output_file>");
			System.out.println("Where tool_name: {TREETAGGER, RFTTAGGER}");
			System.exit(0);
		}
		TagReplace tc = new TagReplace(in1[0], in2[0]);
		File fIn1 = new File(in1[1]);
		File fIn2 = new File(in2[1]);
		if (tc.fChunker!=null){
			sFrom = tc.fChunker.toXML(fIn1);
			if (tc.tChunker!=null) sTo = tc.tChunker.toXML(fIn2);
			else sTo = tc.tTagger.toXML(fIn2);
		}
		else{
			sFrom = tc.fTagger.toXML(fIn1);
			if (tc.tChunker!=null) sTo = tc.tChunker.toXML(fIn2);
			else sTo = tc.tTagger.toXML(fIn2);
		}
		if (tc.fChunker!=null) FileIO.writeFile(new File(args[2]), tc.transformTags(sFrom, sTo), tc.fChunker.getEncoding());
		else FileIO.writeFile(new File(args[2]), tc.transformTags(sFrom, sTo), tc.fTagger.getEncoding());
	}

}
