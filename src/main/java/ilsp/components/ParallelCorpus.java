/*
 * Loads a parallel corpus for a language pair from XML files in that pair's resource folder:
 * source sentences, target sentences and, for the annotated loaders, source-to-target alignments.
 * The constructors fix four file paths, then try the parsed-source loader and fall back to the
 * plain loader if a corpus file is missing. Every loader overwrites the shared SLCorpus, TLCorpus
 * and ID range, so the getters return whatever the last successful load read. Alignment lookups go
 * through the ParallelCorpusAlignments object, which only the loadCorpus_SLAnno loaders create.
 */
package ilsp.components;

import iai.globals.Language;
import iai.resources.Paths;
import iai.utils.datastructures.MultiMap;

import ilsp.core.VectorElement;
import ilsp.ioTools.FileIO;

import java.io.FileNotFoundException;

public class ParallelCorpus
{
	private String strSLPath;
	private String strSLParsedPath;
	private String strTLPath;
	private String strAlPath;
	/**
	 * Holds plain or parsed source sentences, depending on which loader ran last.
	 */
	private VectorElement SLCorpus;
	private VectorElement TLCorpus;
	/**
	 * Unset until a loadCorpus_SLAnno loader runs; the plain loaders never replace it.
	 */
	ParallelCorpusAlignments pca;
	/**
	 * After a full load maxId is the number of source elements (500 sentences give 500); after a
	 * ranged or single load it is the inclusive upper ID passed in.
	 */
	private int minId=0;
	private int maxId=0;
	
	
	/**
	 * Constructor for ParallelCorpus component
	 * @param sLang
	 * @param tLang
	 */
	public ParallelCorpus(Language sLang, Language tLang)
	{
		// Each path is the resource folder plus a file name, e.g. a short form el gives EL.xml;
		// the parsed and alignment files sit in the same folder.
		strSLPath = Paths.getResParCorpus(sLang, tLang) + "/" + sLang.getShortForm().toUpperCase() + ".xml";
		strSLParsedPath = Paths.getResParCorpus(sLang, tLang) + "/" + "parsed.xml";
		strTLPath = Paths.getResParCorpus(sLang, tLang) + "/" + tLang.getShortForm().toUpperCase() + ".xml";
		strAlPath = Paths.getResParCorpus(sLang, tLang) + "/" + "alignments.xml";
		
		// Only a missing parsed-source or target file triggers the fallback; if the plain files
		// are missing too, the error is printed and the object is still built.
		try 
		{
			//Try to load the parsed source language file
			loadCorpus_SLAnno();
		} catch (FileNotFoundException e) 
		{
			try {
				loadCorpus();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Constructor for ParallelCorpus component for user provided Files
	 * @param sLang
	 * @param tLang
	 * @param UUIDFile
	 */
	public ParallelCorpus(Language sLang, Language tLang, String UUIDFile)
	{
		// Same layout as the default files, with _USER_ and UUIDFile inserted before .xml, e.g.
		// EL_USER_<UUIDFile>.xml.
		strSLPath = Paths.getResParCorpus(sLang, tLang) + "/" + sLang.getShortForm().toUpperCase() + "_USER_" + UUIDFile + ".xml";
		strSLParsedPath = Paths.getResParCorpus(sLang, tLang) + "/" + "parsed_USER_" + UUIDFile + ".xml";
		strTLPath = Paths.getResParCorpus(sLang, tLang) + "/" + tLang.getShortForm().toUpperCase() + "_USER_" + UUIDFile + ".xml";
		strAlPath = Paths.getResParCorpus(sLang, tLang) + "/" + "alignments_USER_" + UUIDFile + ".xml";
		
		try 
		{
			//Try to load the parsed source language file
			loadCorpus_SLAnno();
		} catch (FileNotFoundException e) 
		{
			try {
				loadCorpus();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads both plain files in full and leaves pca alone, so alignments from an earlier annotated
	 * load stay in place.
	 */
	public void loadCorpus() throws FileNotFoundException
	{
		System.err.print("INFO: Reading Parallel Corpus SL sentences: ");
		SLCorpus = FileIO.readXMLFileToElement(strSLPath, "UTF-8");
		System.err.print("DONE\nINFO: Reading Parallel Corpus TL sentences: ");
		TLCorpus = FileIO.readXMLFileToElement(strTLPath, "UTF-8");
		System.err.println("DONE");
		minId = 0;
		maxId = SLCorpus.size();
	}
	
	/**
	 * Read errors are printed, not thrown. A missing file leaves the previous corpora, minId and
	 * maxId in place.
	 */
	public void loadCorpus(int minId, int maxId)
	{
		System.err.print("INFO: Reading Parallel Corpus SL sentences ["+minId+","+maxId+"]: ");
		VectorElement sl;
		try {
			// The source result goes into a local first, so SLCorpus changes only after the target
			// read has also succeeded.
			sl = FileIO.readXMLFileToElement(strSLPath, "UTF-8", minId, maxId);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		System.err.print("DONE\nINFO: Reading Parallel Corpus TL sentences ["+minId+","+maxId+"]: ");
		try {
			TLCorpus = FileIO.readXMLFileToElement(strTLPath, "UTF-8", minId, maxId);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		System.err.println("DONE");
		SLCorpus = sl;
		this.minId=minId;
		this.maxId=maxId;
	}

	public void loadCorpus(int sid)
	{
		System.err.print("INFO: Reading Parallel Corpus SL sentence "+sid+":");
		VectorElement sl;
		try {
			// Reading with sid as both bounds loads just that one pair, committed in the same
			// order as the ranged loader.
			sl = FileIO.readXMLFileToElement(strSLPath, "UTF-8", sid, sid);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		System.err.print("DONE\nINFO: Reading Parallel Corpus TL sentence "+sid+":");
		try {
			TLCorpus = FileIO.readXMLFileToElement(strTLPath, "UTF-8", sid, sid);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		System.err.println("DONE");
		SLCorpus = sl;
		minId = sid;
		maxId = sid;
	}
	
	
	/**
	 * Throws before pca is created if either corpus file is missing, which is what the
	 * constructors use to fall back; a missing alignment file is only reported by
	 * ParallelCorpusAlignments.
	 */
	public void loadCorpus_SLAnno() throws FileNotFoundException
	{
		System.err.print("INFO: Reading Parallel Corpus SL sentences: ");
		SLCorpus = FileIO.readXMLFileToElement(strSLParsedPath, "UTF-8");
		System.err.print("DONE\nINFO: Reading Parallel Corpus TL sentences: ");
		TLCorpus = FileIO.readXMLFileToElement(strTLPath, "UTF-8");
		System.err.print("DONE\nINFO: Reading Parallel Corpus SL-TL alignments: ");
		pca = new ParallelCorpusAlignments();
		pca.loadAlignments(strAlPath,"UTF-8");
		minId = 0;
		maxId = SLCorpus.size();
		System.err.println("DONE Reading from sent "+minId+" to sent "+maxId);
	}
	
	public void loadCorpus_SLAnno_Golden() throws FileNotFoundException
	{
		// The rewrite is stored on the object, e.g. parsed.xml becomes parsedGolden.xml, so later
		// annotated loads read the Golden files and a second call appends the suffix again.
		strSLParsedPath = strSLParsedPath.replace(".xml", "Golden.xml");
		strAlPath = strAlPath.replace(".xml", "Golden.xml");
		System.err.print("INFO: Reading Parallel Corpus SL sentences: ");
		SLCorpus = FileIO.readXMLFileToElement(strSLParsedPath, "UTF-8");
		System.err.print("DONE\nINFO: Reading Parallel Corpus TL sentences: ");
		TLCorpus = FileIO.readXMLFileToElement(strTLPath, "UTF-8");
		System.err.print("DONE\nINFO: Reading Parallel Corpus SL-TL alignments: ");
		pca = new ParallelCorpusAlignments();
		pca.loadAlignments(strAlPath,"UTF-8");		
		System.err.println("DONE");
		minId = 0;
		maxId = SLCorpus.size();
	}
		
	/**
	 * The same inclusive range goes to the alignment loader, so pair indices from getAlignments
	 * count only sentences in [minId, maxId].
	 */
	public void loadCorpus_SLAnno(int minId, int maxId)
	{
		System.err.print("INFO: Reading Parallel Corpus SL sentences ["+minId+","+maxId+"]: ");
		VectorElement sl;
		try {
			sl = FileIO.readXMLFileToElement(strSLParsedPath, "UTF-8", minId,maxId);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		System.err.print("DONE\nINFO: Reading Parallel Corpus TL sentences ["+minId+","+maxId+"]: ");
		try {
			TLCorpus = FileIO.readXMLFileToElement(strTLPath, "UTF-8", minId,maxId);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Committed only once both corpus reads have succeeded; an alignment failure afterwards is
		// printed and leaves empty alignment lists.
		SLCorpus = sl;
		System.err.print("DONE\nINFO: Reading Parallel Corpus SL-TL alignments ["+minId+","+maxId+"]: ");
		pca = new ParallelCorpusAlignments();
		pca.loadAlignments(strAlPath,"UTF-8",minId,maxId);
		System.err.println("DONE");
		this.minId=minId;
		this.maxId=maxId;
	}
	
	public void loadCorpus_SLAnno(int sid)
	{
		System.err.print("INFO: Reading Parallel Corpus SL sentence "+sid);
		VectorElement sl;
		try {
			sl = FileIO.readXMLFileToElement(strSLParsedPath, "UTF-8", sid, sid);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		System.err.print("DONE\nINFO: Reading Parallel Corpus TL sentence "+sid+":");
		try {
			TLCorpus = FileIO.readXMLFileToElement(strTLPath, "UTF-8", sid, sid);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		SLCorpus = sl;
		System.err.print("DONE\nINFO: Reading Parallel Corpus SL-TL alignments "+sid+":");
		pca = new ParallelCorpusAlignments();
		pca.loadAlignments(strAlPath,"UTF-8",sid,sid);
		System.err.println("DONE");
		minId = sid;
		maxId = sid;
	}
	
	
	
	/**
	 * Both this and getSLParsedSentences return the same field; its content depends on the last
	 * loader.
	 */
	public VectorElement getSLSentences() {return SLCorpus;}
	
	public VectorElement getSLParsedSentences() {return SLCorpus;}
	
	public VectorElement getTLSentences() {return TLCorpus;}

	public ParallelCorpusAlignments getAlignments() {return pca;}

	/**
	 * iPairIndex is a position among the loaded alignment pairs, not a sentence ID; getPairIndex
	 * on getAlignments() converts an ID.
	 */
	public MultiMap<Integer, Integer> getW2WAlgn(Integer iPairIndex) {return pca.getW2WAlgn(iPairIndex);}
	
	public MultiMap<Integer, Integer> getW2PAlgn(Integer iPairIndex) {return pca.getW2PAlgn(iPairIndex);}
	
	public MultiMap<Integer, Integer> getP2PAlgn(Integer iPairIndex) {return pca.getP2PAlgn(iPairIndex);}
	
	public int getMinID() {return minId;}
	
	public int getMaxID() {return maxId;}
}
