package ilsp.core;

import iai.utils.datastructures.MultiMap;

import java.util.Collection;
import java.util.Set;

/**
 * 
 * A class to represent mapping of aligned elements. 
 *
 */
public class AlignmentMap 
{
	
	/** Map of aligned elements */
	private MultiMap<Element, Element> AlignmentMap;

	/**
	 * Constructor
	 */
	public AlignmentMap()
	{
		// One source can map to several targets, and one target can come from several sources.
		AlignmentMap= new MultiMap<Element, Element>();
	}
	
	/**
	 * 
	 * Method to insert a pair of aligned elements
	 * @param sc : the source element
	 * @param tg : the target element
	 */
	public void insertAlignment(Element sc, Element tg)
	{
		AlignmentMap.put(sc, tg);
	}
	
	/**
	 * 
	 * Method to remove source alignments
	 * @param sc : the source element
	 */
	public void removeSourceAlignments(Element sc)
	{
		AlignmentMap.remove(sc);
	}
	
	/**
	 * 
	 * Method to remove target alignments
	 * @param tg : the target element
	 */
	public void removeTargetAlignments(Element tg)
	{
		// Removes this target from every source that holds it.
		AlignmentMap.removeVal(tg);
	}
	
	/**
	 * Method to check for a alignment source element
	 * @param sc : the source element
	 * @return
	 */
	public boolean containsAlignmentSource(Element sc)
	{
		return AlignmentMap.containsKey(sc);
	}
	
	/**
	 * Method to check for a target alignment destination
	 * @param tg : the target element
	 * @return
	 */
	public boolean containsAlignmentTarget(Element tg)
	{
		return AlignmentMap.containsValue(tg);
	}
	
	/**
	 * Method to return alignments from source to target for a given element
	 * @param sc : element: the source element
	 * @return
	 */
	public Collection<Element> getTargetElements(Element sc)
	{
		return AlignmentMap.getVals(sc);
	}
	
	/**
	 *  Method to return alignments from target to source for a given element
	 * @param tg : the target element
	 * @return
	 */
	public Collection<Element> getSourceElements(Element tg)
	{
		// Reverse lookup: all sources aligned to this target.
		return AlignmentMap.getKeys(tg);
	}
	
	/**
	 *  Method to print the content of the alignment map
	 */
	public void printAlignments()
	{
		// Left-aligns and pads the source to 60 characters and the target to 10.
		String format= "> %1$-60s\t=>\t%2$-10s\n";
		Set<Element> keys= AlignmentMap.keySet();
		for (Element el:keys)
		{
			Collection<Element> tgElements=getTargetElements(el);
			for (Element tg:tgElements)
			{
				System.out.format(format, el.toString(), tg.toString());
			}
		}
	}
	
	/**
	 * Method to return the multimap
	 * @return a map of an aligned element
	 */
	public MultiMap<Element, Element> getMap()
	{
		// Returns the map itself, so changes made through it change this alignment.
		return AlignmentMap;
	}
	
	/**
	 * The toString method for alignment map
	 * @return a string representation of the alignment map
	 */
	public String toString()
	{
		StringBuffer sAlignments=new StringBuffer();
		Set<Element> keys= AlignmentMap.keySet();
		for (Element el:keys)
		{
			Collection<Element> tgElements=getTargetElements(el);
			for (Element tg:tgElements)
			{
				// One line per pair, using ids only, e.g. "3 ==> 7".
				sAlignments.append(el.getId()+" ==> "+tg.getId()+"\n");
			}
		}
		return sAlignments.toString();
	}
}
