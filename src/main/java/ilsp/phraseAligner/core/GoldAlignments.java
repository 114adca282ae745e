package ilsp.phraseAligner.core;

import iai.globals.Language;
import iai.resources.Paths;
import iai.utils.datastructures.MultiMap;

import ilsp.components.ParallelCorpusAlignments;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.VectorElement;
import ilsp.core.Word;
import ilsp.phraseAligner.components.AlignMap;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Class for reading alignments for a ParallelCorpus from alignmentsGolden.xml
 */

public class GoldAlignments extends ParallelCorpusAlignments{
	/** Temporal element Collection */
	private Vector<Element> tmpElements			= new Vector<Element>();
	
	private String strAlgnPath;
	/** False if the alignment file does not exist */
	private boolean isGoldenFileExist;
	
	private Document slDocument;
	private Document tlDocument;
	
	private Sentence slSentence;
	private Sentence tlSentence;
	
	/**
	 * Constructor, initializes internal resources
	 * 
	 * @param sLang
	 * @param tLang
	 */
	
	public GoldAlignments(Language sLang, Language tLang) {
		strAlgnPath   = Paths.getResParCorpus(sLang, tLang).getAbsolutePath()+"/alignmentsGolden.xml" ;
		// Existence is checked once here. When false, loading does nothing and every lookup
		// returns null.
		isGoldenFileExist = (new File(strAlgnPath)).exists();
	}
	
	public GoldAlignments(Language sLang, Language tLang, String UUIDFile) {
		strAlgnPath   = Paths.getResParCorpus(sLang, tLang).getAbsolutePath()+"/alignmentsGolden_USER_"+UUIDFile+".xml" ;
		isGoldenFileExist = (new File(strAlgnPath)).exists();
	}
	
	/**
	 * Set for this corpus the documents to be aligned.
	 * @param slDocument
	 * @param tlDocument
	 */
	public void setParallelCorpus (Document slDocument, Document tlDocument){
		this.slDocument = slDocument;
		this.tlDocument = tlDocument;
		
	}
	
	/**
	 * Set full path for Alignments file
	 * 
	 */
	public void setAlignmentPath(String alignmentsPath){
		strAlgnPath = alignmentsPath;
		// Rechecked for the new path, so a missing file turns all lookups to null.
		isGoldenFileExist   = (new File(strAlgnPath)).exists();
	}
	
	/**
	 * Loads alignments
	 * 
	 */
	public void loadAlignments(){
		if (isGoldenFileExist){
			super.loadAlignments(strAlgnPath,"UTF-8");
		}
	}
	/**
	 * Loads alignments
	 * 
	 */
	public void loadAlignments(int minID, int maxID){
		if (isGoldenFileExist){
			super.loadAlignments(strAlgnPath,"UTF-8");
		}
	}
	
	public AlignMap getAlignMap (int pairID, boolean P2P){
		if (!isGoldenFileExist)
			return null;
		// The sentences are found by ID, as a document may lack pairs (the phrase aligner leaves
		// out those of low lexicon coverage). They stay the current pair for the lookups below.
		slSentence = getSentence(slDocument, pairID);
		tlSentence = getSentence(tlDocument, pairID);
		if (slSentence == null || tlSentence == null){
			System.out.print("\nERROR@GoldAlignments The sentence pair with ID:"+pairID+" is missing");
			System.exit(0);
		}
		// No W2P entry for the pair yields null for the whole map, even if W2W or P2P entries
		// exist.
		if (getW2PAlignments(pairID)==null)
			return null;
		AlignMap goldenAlignMap =  new AlignMap();
		goldenAlignMap.addAll(getW2WAlignments(pairID));
		goldenAlignMap.addAll(getW2PAlignments(pairID));
		// P2P alignments are added only on request.
		if (P2P)
			goldenAlignMap.addAll(getP2PAlignments(pairID));
		return goldenAlignMap;
	}
	
	
	/**
	 * Returns all W2W and W2P alignments for sentence pair exhibiting
	 * the given pair id
	 * 
	 * @param pairID
	 * @return
	 */
	public LinkedList<Alignment> getAllAlignments(int pairID){
		// Only W2W and W2P alignments; P2P is never included here.
		AlignMap alignMap = getAlignMap(pairID, false);
		if (alignMap == null)
			return new LinkedList<Alignment>();
		return alignMap.toAlignments();
	}

	
	/**
	 * Returns W2W alignments for sentence pair exhibiting the given pair id,
	 * null if there aren't any stored alignments (i.e., if there aren't stored
	 * alignments for the given pair id).
	 * 
	 * @param pairID
	 *            
	 * @return
	 */
	private LinkedList<Alignment> getW2WAlignments(int pairID) {
		if (isGoldenFileExist){
			MultiMap<Integer, Integer> W2W = super.getW2WAlgn(getPairIndex(pairID));
			return getElemAlignments(W2W);
		}
		else
			return null;
	}

	/**
	 * Returns W2P alignments for sentence pair exhibiting the given pair id,
	 * null if there aren't any stored alignments (i.e., if there aren't stored
	 * alignments for the given pair id).
	 * 
	 * @param pairID
	 *            
	 * @return
	 */
	private LinkedList<Alignment> getW2PAlignments(int pairID) {
		if (isGoldenFileExist){
			MultiMap<Integer, Integer> W2P = super.getW2PAlgn(getPairIndex(pairID));
			return getElemAlignments(W2P);
		}
		else
			return null;
	}
	
	/**
	 * Returns P2P alignments for sentence pair exhibiting the given pair id,
	 * null if there aren't any stored alignments (i.e., if there aren't stored
	 * alignments for the given pair id).
	 * 
	 * @param pairID
	 *            
	 * @return
	 */
	private LinkedList<Alignment> getP2PAlignments(int pairID) {
		if (isGoldenFileExist){
			MultiMap<Integer, Integer> P2P = super.getP2PAlgn(getPairIndex(pairID));
			return getElemAlignments(P2P);
		}
		else
			return null;
	}
	/**
	 * Returns the sentence with the given id of the document, null if there is none
	 */
	private static Sentence getSentence(Document document, int id){
		for (Element e : document)
			if (e.getId() == id)
				return (Sentence) e;
		return null;
	}
	/**
	 * Returns the element with given id from the current SL Sentence
	 * 
	 * @param id
	 * @return
	 */
	private Element getSLElement(Integer id){
		// tmpElements is shared scratch space, cleared before each search.
		tmpElements.clear();
		getElementsWithId(slSentence,id);
		
		// Exactly one match is required; no match or several matches stop the process.
		if (tmpElements.size()==0){
			System.out.print("\nSENTENCE="+slSentence.getId());
			System.out.print("\nThe element with ID="+id+" is missing from SL sentence");
			System.out.print("\n"+tmpElements.toString());
			System.exit(0);
		}
		else if (tmpElements.size()>1){
			System.out.print("\nSENTENCE="+slSentence.getId());
			System.out.print("\nThe element with ID="+id+" is contained in SL senttence more than one times");
			System.out.print("\n"+tmpElements.toString());
			System.exit(0);
		}
		return tmpElements.firstElement();
	}
	/**
	 * Returns elements with the given ids from the current TL Sentence
	 * 
	 * @param vals
	 * @return
	 */
	private Collection<Element> getTLElement(Collection<Integer> vals){
		if (vals==null)
			return null;
		HashSet<Element> returnSet = new HashSet<Element>();
		// Needs getAlignMap to have set the current pair first.
		if (tlSentence==null){
			System.out.print("\nERROR@GoldAlignments: Not Defined Sentence Pair");
			new Exception().printStackTrace();
			System.exit(0);
		}
		for (int val : vals){
			tmpElements.clear();
			getElementsWithId(tlSentence,val);
			// Matches for all ids go into one set, so repeated elements collapse and order is
			// lost.
			returnSet.addAll(tmpElements);
		}
		
		return returnSet;
	}
	/**
	 * Collects into tmpElements the elements under the given element that have the given id
	 * @param element
	 * @param id
	 */
	private void getElementsWithId(Element element, int id){
		// The sentence itself never matches, only its descendants. Words end the descent; every
		// other element is walked as a VectorElement.
		if (!(element instanceof Sentence))
			if (element.getId() == id)
				tmpElements.add(element);
		if (element instanceof Word)
			return;
		else
			for (Element e : ((VectorElement) element).getElements())
				getElementsWithId(e,id);
	}
	/**
	 * 
	 * @param alignmentMap
	 * @return
	 */
	private LinkedList<Alignment> getElemAlignments(MultiMap<Integer, Integer> alignmentMap){
		if (alignmentMap==null)
			return null;
		LinkedList<Alignment> retList = new LinkedList<Alignment>(); 
		Alignment newAlignment;
		// One Alignment per source/target pair, so a source id mapped to three target elements
		// yields three alignments, each keyed "GoldAlignment".
		for (Integer sc : alignmentMap.keySet()){
			Collection<Integer> s = alignmentMap.getVals(sc);
			for (Element tgElem : getTLElement(s)){
				newAlignment = new Alignment(getSLElement(sc), tgElem, "GoldAlignment");
				retList.add(newAlignment);
			}						
		}
		return retList;
	}
}
