/*
 * A SAX handler that reads an alignment XML file into three parallel lists of source-to-target ID
 * maps (word-word, word-phrase, phrase-phrase), with one entry per kept sent element and that
 * sentence's ID at the same index in sentIDs. loadAlignments runs a parser with this object as the
 * handler. startElement and endElement share the temporary maps, the collected SL/TL ids, sType
 * and bAddEntry as parsing state, so the elements must nest as Alignments, sent, alignment, then
 * SL/TL. Callers turn a sentence ID into an index with getPairIndex and pass that index to the
 * three getters.
 */
package ilsp.components;

import iai.utils.datastructures.MultiMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParallelCorpusAlignments extends DefaultHandler
{
	/**
	 * Index i in each list belongs to the same sentence.
	 */
	private ArrayList<MultiMap<Integer, Integer>> word2word;
	private ArrayList<MultiMap<Integer, Integer>> word2phrase;
	private ArrayList<MultiMap<Integer, Integer>> phrase2phrase;
	/**
	 * Type of the alignment element being read; only W-W, P-P and W-P are recognised.
	 */
	private String sType;
	/**
	 * Maps for the sentence being read; they are appended to the lists when its sent element ends.
	 */
	private MultiMap<Integer, Integer> tmpW2W;
	private MultiMap<Integer, Integer> tmpW2P;
	private MultiMap<Integer, Integer> tmpP2P;
	/**
	 * SL and TL ids of the current alignment element; both are emptied after each alignment ends.
	 */
	private ArrayList<Integer> arraySLids = new ArrayList<Integer>();
	private ArrayList<Integer> arrayTLids = new ArrayList<Integer>();
	/** The ID of each kept sentence, at the index of its maps */
	private ArrayList<Integer> sentIDs;
	private int sid;
	
	private int minID=0;
	/**
	 * This inclusive default range, every sentence, applies when the two-argument loader is used.
	 * Sentences with ID outside it are skipped, and a range set earlier persists on the object.
	 */
	private int maxID=Integer.MAX_VALUE;
	/**
	 * True only between the start and end of an in-range sent element, and every addition is gated
	 * on it.
	 */
	private boolean bAddEntry=false;
	
	public ParallelCorpusAlignments()
	{
		sType="";
	}
	
	
	public void loadAlignments(String strAlPath, String sEncod, int minID, int maxID)
	{
		// Bounds are inclusive: minID 10 and maxID 12 keep sentences 10, 11 and 12.
		this.minID=minID;
		this.maxID=maxID;
		loadAlignments(strAlPath,sEncod);
	}
	
	
	public void loadAlignments(String strAlPath, String sEncod)
	{
		InputStream inputStream = null;
		try 
		{
			inputStream= new FileInputStream(strAlPath);
			InputSource is = new InputSource(new InputStreamReader(inputStream, sEncod));		
		
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			// Do not resolve external entities
			saxPF.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxPF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxPF.newSAXParser();
			// Any failure, including a missing file or a non-integer ID, is caught below and only
			// printed. The lists are then left empty.
			saxParser.parse(is, this);
		}
		catch(Exception e)
		{
			System.err.println("ERROR! Cannot Load the Parallel Corpus file: " + strAlPath);
			word2word = new ArrayList<MultiMap<Integer,Integer>>();
			word2phrase = new ArrayList<MultiMap<Integer,Integer>>();
			phrase2phrase = new ArrayList<MultiMap<Integer,Integer>>();
			sentIDs = new ArrayList<Integer>();
		}
		finally
		{
			if(inputStream != null)
			{
				try { inputStream.close(); } catch(IOException e) {}
			}
		}
	}
	
	/**
	 * Index of the sentence pair with the given ID for the getters below; a pair that is not in
	 * the file gets the index past the end, for which they return null.
	 */
	public int getPairIndex(int pairID)
	{
		// With sentIDs [3, 7], ID 7 gives 1 and ID 4 gives 2, which is past the end.
		int index = sentIDs.indexOf(pairID);
		return index < 0 ? sentIDs.size() : index;
	}
	
	public MultiMap<Integer,Integer> getW2WAlgn(Integer iPairIndex)
	{
		if(iPairIndex>=word2word.size()) return null;
		else
			return word2word.get(iPairIndex);
	}
		
	public MultiMap<Integer,Integer> getW2PAlgn(Integer iPairIndex)
	{
		if(iPairIndex>=word2phrase.size()) return null;
		else
			return word2phrase.get(iPairIndex);
	}

	public MultiMap<Integer,Integer> getP2PAlgn(Integer iPairIndex)
	{
		if(iPairIndex>=phrase2phrase.size()) return null;
		else
			return phrase2phrase.get(iPairIndex);
	}
	
	
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException 
	{
		if(qName.equalsIgnoreCase("Alignments"))
		{
			// Each Alignments start discards the lists from any earlier parse on this object.
			word2word = new ArrayList<MultiMap<Integer,Integer>>();
			word2phrase = new ArrayList<MultiMap<Integer,Integer>>();
			phrase2phrase = new ArrayList<MultiMap<Integer,Integer>>();
			sentIDs = new ArrayList<Integer>();
		}
		
		if(qName.equalsIgnoreCase("sent"))
		{
			sid = new Integer(attrs.getValue("ID"));
			// Out-of-range sentences leave bAddEntry false, so their SL and TL ids and their
			// alignments are skipped.
			if(sid<=maxID && sid>=minID)
			{
				bAddEntry=true;
				tmpW2W = new MultiMap<Integer, Integer>();
				tmpW2P = new MultiMap<Integer, Integer>();
				tmpP2P = new MultiMap<Integer, Integer>();
				arraySLids = new ArrayList<Integer>();
				arrayTLids = new ArrayList<Integer>();
			}
		}
		
		if(qName.equalsIgnoreCase("alignment"))
		{
			// Stored even for skipped sentences; it is read only when bAddEntry is set.
			sType = new String(attrs.getValue("type"));
		}

		if(qName.equalsIgnoreCase("SL") && bAddEntry)
			arraySLids.add(new Integer(attrs.getValue("id")));


		if(qName.equalsIgnoreCase("TL") && bAddEntry)		
			arrayTLids.add(new Integer(attrs.getValue("id")));	
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		if(qName.equalsIgnoreCase("Alignments"))
		{}
		
		if(qName.equalsIgnoreCase("sent"))
		{
			if(bAddEntry)
			{
				word2word.add(tmpW2W);
				word2phrase.add(tmpW2P);
				phrase2phrase.add(tmpP2P);
				sentIDs.add(sid);
			}
			// Cleared so that SL/TL elements after this sent are ignored until another in-range
			// sent starts.
			bAddEntry=false;
		}
		
		if(qName.equalsIgnoreCase("alignment"))
		{
			if(bAddEntry)
			{
				// Every SL id is paired with every TL id: SL 1 and 2 with TL 5 under W-W add 1→5
				// and 2→5; other types add nothing.
				for(Integer iSlId:arraySLids)
				{
					for(Integer iTlId:arrayTLids)
					{
						if(sType.compareTo("W-W")==0)
							tmpW2W.put(iSlId, iTlId);
						else if(sType.compareTo("P-P")==0)
							tmpP2P.put(iSlId, iTlId);
						else if(sType.compareTo("W-P")==0)
							tmpW2P.put(iSlId, iTlId);
					}
				}
			}
			// Emptying here keeps the ids of one alignment out of the next one within the same
			// sentence.
			arraySLids.clear();
			arrayTLids.clear();
		}
		
		if(qName.equalsIgnoreCase("SL"))
		{}
			
		if(qName.equalsIgnoreCase("TL"))
		{}
	}

}
