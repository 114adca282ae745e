package ilsp.phraseAligner.multipleAlignment;

import lorvaRen.AssignmentJavaInterface;

import ilsp.core.Element;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.global.ElementIdCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * The Class MultipleAlignment.
 */
public class MultipleAlignment extends ArrayList<Distance> implements Comparable<MultipleAlignment> {
	
	/** The distance used for disallowed or unknown alignments. */
	private static double INFINITY_DISTANCE = 1000.0;
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -6989417652479709230L;
	
	/** The sl elements. */
	private HashSet<Element> slElements = new HashSet<Element>();
	
	/** The tl elements. */
	private HashSet<Element> tlElements = new HashSet<Element>();	
	
	/** The complication rate. */
	private double complicationRate;
	
	/** The algn type stamp. */
	private String algnTypeStamp;	
	
	/** The location. */
	private String location;
	
	/** The force algn. */
	private boolean forceAlgn;
	
	/** The extend neighborhood. */
	private boolean extendNeighborhood;
	
	/** The assignment. */
	private static AssignmentJavaInterface assignment= new AssignmentJavaInterface();
	
	/**
	 * Instantiates a new multiple alignment.
	 *
	 * @param location the location
	 * @param forceAlgn the force algn
	 * @param extendNeighborhood the extend neighborhood
	 */
	public MultipleAlignment(String location,boolean forceAlgn,boolean extendNeighborhood){
		this.forceAlgn = forceAlgn;
		this.extendNeighborhood = extendNeighborhood;
		
		this.location = location;
	}//MultipleAlignment()	
	
	/**
	 * Contains sl elem.
	 *
	 * @param slElem the sl elem
	 * @return true, if successful
	 */
	public boolean containsSlElem(Element slElem){
		// Matches by reference identity, not equals(), so only the very same Element object counts
		// as contained.
		for(Element e:slElements)
			if (e==slElem)
				return true;
		return false;		
	}//containsSlElem()
	
	/**
	 * Collect multi algn contain.
	 *
	 * @param slElement the sl element
	 */
	public void collectMultiAlgnContain(Element slElement){
		//---STEP2:: Collect all the alignments of slElement.
		collect(slElement);
		//---STEP3:: Get the alignments of the alignments.
		collectAllAlignmentsOf(slElements);
		//---STEP4:: For each possible alignment calculate some meaningful distance
		Element[][] minDistanceElements = minDistanceAlignments();
		//---STEP5:: Determine type of Murm (1xN, Mx1, MxN, ZxZ)
		determineType(minDistanceElements);		
		//---STEP6:: Check if all the alignments are allowed alignments..
		for(Distance dist:this){
			// An infinite distance overrides the rate set by determineType: -1 blocks solving when
			// alignment is not forced, and a forced alignment gets a fixed 0.5.
			if (dist.getDistance()==Double.POSITIVE_INFINITY){
				if (forceAlgn==false){
					complicationRate = -1; //indicates that this type of alignments are not allowed.
				}
				else{
					complicationRate = 0.5;
				}
			}
		}
	}//collectMultiAlgnContain()
	
	/**
	 * Solve multi alignment.
	 *
	 * @return true, if successful
	 */
	public boolean solveMultiAlignment(){
		// A negative rate comes only from step 6, so a blocked group returns false without
		// touching the align map.
		if (complicationRate<0){
			return false;
		}
	
		//---STEP7:: Solve multipleAlignment algorithm.
		Element[][] minDistanceElements = minDistanceAlignments();
		//---STEP8:: Update structures of alignElementsMap (insert correct Alignments)
		return createAlignments(minDistanceElements);
	}//solveMultiAlignment()
	
	/**
	 * Compare to.
	 *
	 * @param o the o
	 * @return the int
	 */
	public int compareTo(MultipleAlignment o) {
		// Orders by descending complication rate, so groups with higher rates sort first.
		if (complicationRate>o.complicationRate)
			return -1;
		else if (complicationRate<o.complicationRate)
			return 1;
		return 0;
	}//compareTo()
	
	/**
	 * To string.
	 *
	 * @return the string
	 */
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n\tAlignment type: "+algnTypeStamp+", Complication Rate:"+complicationRate);
		
		
		Vector<Element> slElems = new Vector<Element>();
		slElems.addAll(slElements);
		
		// Sorting by id keeps the output order stable whatever the HashSet iteration order.
		Collections.sort(slElems,new ElementIdCompare());
		for(Element e:slElems){
			buffer.append("\t"+String.format("%-20s","\n\t("+e.getId()+")"+e.toTokenString()+" -> "));
			for(Distance distance:this){
				if (distance.getSL()==e){
					String distValue = String.format("%.2f",distance.getDistance());		
					buffer.append("\t"+distance.getTL().toTokenString()+"("+distance.getTL().getId()+")");					
					buffer.append("[dis=="+distValue+"]" +" ,");
				}				
			}//for
		}//for
		
		return buffer.toString()+"\n";
	}//toString()
		
	
	/**
	 * Determine type.
	 *
	 * @param minDistanceElements the min distance elements
	 */
	private void determineType(Element[][] minDistanceElements){
		int i;
		Element sElem,tElem;
		Distance dis;
		int counter = 0;		
		
		for(i=0;i<minDistanceElements.length;i++){
			sElem = minDistanceElements[i][0];
			tElem = minDistanceElements[i][1];
			// Rows past the real source elements, and padding target columns, carry null and are
			// not counted.
			if (sElem==null || tElem==null)	continue;
			dis = helpGetDistance(sElem,tElem);
			if (dis==null)	continue;
			if (forceAlgn){
				if (dis.isInsideLimitOrUnknownDistance()){
					counter++;
				}
			}
			else{
				if (dis.isValidDistance()){
					counter++;					
				}
			}
		}//for
		
		// Divides by the smaller side: 3 sources, 2 targets and 1 acceptable pair give 1/2 = 0.5.
		// With no targets this is 0.0/0, which is NaN.
		int size = slElements.size();
		if (tlElements.size()<slElements.size())
			size = tlElements.size();
		
		complicationRate = ((double) counter)/size;
		// One source with several targets is stamped "Mx1" and never gets the "(part)" suffix.
		if (slElements.size()==1 && tlElements.size()>1){
			algnTypeStamp = "Mx1";
			if (complicationRate==0)	algnTypeStamp = "Mx1(Unsolved)";
		}
		else if (slElements.size()>1 && tlElements.size()==1){
			algnTypeStamp = "1xN";
			if (complicationRate==0)	algnTypeStamp = "1xN(Unsolved)";
			else if (complicationRate<0.5)	algnTypeStamp = "1xN(part)";
		}
		else if (slElements.size()==tlElements.size()){
			algnTypeStamp = "ZxZ";
			if (complicationRate==0)	algnTypeStamp = "ZxZ(Unsolved)";
			else if (complicationRate<0.5)	algnTypeStamp = "ZxZ(part)";
		}
		else if ((slElements.size()>1) && (tlElements.size()>1)){
			algnTypeStamp = "MxN";
			if (complicationRate==0)	algnTypeStamp = "MxN(Unsolved)";
			else if (complicationRate<0.5)	algnTypeStamp = "MxN(part)";
		}
	}//determineType()
	
	/**
	 * Creates the alignments.
	 *
	 * @param manPrefersElement the man prefers element
	 * @return true, if successful
	 */
	private boolean createAlignments(Element[][] manPrefersElement){
		Element slElem,tlElem;
		Distance d;
		int i;
		boolean atLeastOneOK = false,alignmentTakePlace = false;
		
		// The first pass only checks that some chosen pair has a distance other than 10000.0; if
		// none does, the map is left as it is and false is returned.
		for(i=0;i<manPrefersElement.length;i++){
			slElem = manPrefersElement[i][0];
			tlElem = manPrefersElement[i][1];	
			d = helpGetDistance(slElem,tlElem);
			if (d!=null){
				if (d.getDistance()!=10000.0)	atLeastOneOK = true;
			}
		}//for
		if (atLeastOneOK==false)	return alignmentTakePlace;
		
		for(i=0;i<manPrefersElement.length;i++){
			slElem = manPrefersElement[i][0];
			tlElem = manPrefersElement[i][1];	
			d = helpGetDistance(slElem,tlElem);
			if (d==null)	continue;
			if (forceAlgn){
				if (!d.isInsideLimitOrUnknownDistance())	continue;
			}
			else{
				if (!d.isValidDistance())	continue;
			}
			//clean
			if (alignmentTakePlace==false){
				for(Element e:slElements)
					Pair.getInstance().getAlignMap().removeSourceAlignments(e);
				for(Element e:tlElements)
					Pair.getInstance().getAlignMap().removeTargetAlignments(e);
			}
			//insert the new alignments
			Printer.print("\n\tAlignment: ("+slElem.getId()+")"+slElem+" - ");
			Printer.print(tlElem+"("+tlElem.getId()+") "+d.getDistance());			
			// The stored tag is the location followed by the type stamp.
			Pair.getInstance().getAlignMap().insertAlignment(slElem,tlElem,location+algnTypeStamp);
			alignmentTakePlace = true;	
		}//for		
		
		return alignmentTakePlace;		
	}//createAlignments()
	
	/**
	 * Min distance alignments.
	 *
	 * @return the element[][]
	 */
	private Element[][] minDistanceAlignments(){
		int dimensions;
		Vector<Element> slElementsVector = new Vector<Element>();
		Vector<Element> tlElementsVector = new Vector<Element>();
		// The order of these vectors fixes row and column indexes for both the matrix and the
		// index-to-element conversion.
		slElementsVector.addAll(slElements);tlElementsVector.addAll(tlElements);	
		// The matrix is square with side max(sources, targets); for 2 sources and 3 targets it is
		// 3x3 and row 2 is padding.
		dimensions = slElements.size();
		if (tlElements.size()>slElements.size()){
			dimensions = tlElements.size();
		}
				
		double[][] distanceMatrix;
		distanceMatrix = helpDistances2DistanceMatrix(slElementsVector,tlElementsVector,dimensions);
		
		short[] prefers;
		// prefers[i] is the column assigned to row i.
		prefers = assignment.solveLorvaRenAlt(distanceMatrix);
		Element[][] preferElements = helpIndex2Element(prefers,slElementsVector,tlElementsVector);
		
		return preferElements;
	}//minDistanceAlignments()

	//----------------------------------------PRIVATES----------------------------------------	

	/**
	 * Collect.
	 *
	 * @param slElem the sl elem
	 */
	private void collect(Element slElem){
		// Stops the recursion when a source comes back through a shared target.
		if (slElements.contains(slElem))	return;		
		slElements.add(slElem);
		
		// Gathers the transitive closure: every source sharing a target with a collected source,
		// plus all their targets.
		for(Element tl:Pair.getInstance().getAlignMap().getTargetWords(slElem)){
			for(Element sl: Pair.getInstance().getAlignMap().getSourceElements(tl)){			
				collect(sl);
			}//for
			tlElements.add(tl);			
		}//for		
	}//collect()		
	
	/**
	 * Collect all alignments of.
	 *
	 * @param slElemSet the sl elem set
	 */
	private void collectAllAlignmentsOf(HashSet<Element> slElemSet){		
		Distance distance;
		
		for(Element sl:slElemSet){			
			for(Element tl:Pair.getInstance().getAlignMap().getTargetWords(sl)){
				// Only existing source-target links get a Distance, so unlinked pairs later
				// resolve to null.
				distance = new Distance(sl,tl,extendNeighborhood);
				add(distance);
			}//for
		}//for
	}//collectAllAlignmentsOf()
	
	/**
	 * Help index to element.
	 *
	 * @param prefers the prefers
	 * @param slElements the sl elements
	 * @param tlElements the tl elements
	 * @return the element[][]
	 */
	private Element[][] helpIndex2Element(short[] prefers,Vector<Element> slElements,Vector<Element> tlElements){
		int i;
		Element[][] retArray = new Element[prefers.length][2];
		for(i=0;i<slElements.size();i++){			
			retArray[i][0] = slElements.get(i);
			// An index at or past the real target count points to a padding column, so the row
			// gets no target.
			if (prefers[i]>=tlElements.size())
				retArray[i][1] = null;
			else
				retArray[i][1] = tlElements.get(prefers[i]);
		}
		for(;i<prefers.length;i++){
			retArray[i][0] = null;
			retArray[i][1] = null;			
		}				
		return retArray;		
	}//helpIndex2Element()
	
	/**
	 * Help distances2 distance matrix.
	 *
	 * @param slElements the sl elements
	 * @param tlElements the tl elements
	 * @param dimensions the dimensions
	 * @return the double[][]
	 */
	private double[][] helpDistances2DistanceMatrix(Vector<Element> slElements,Vector<Element> tlElements,int dimensions){
		int x,y;
		double[][] distanceMatrix = new double[dimensions][dimensions];
		Distance distance;		
		
		for(y=0;y<slElements.size();y++){
			for(x=0;x<tlElements.size();x++){
				distance = helpGetDistance(slElements.get(y),tlElements.get(x));
				// A missing link, a distance of 10000.0 and an invalid distance all enter the
				// matrix as INFINITY_DISTANCE.
				if (distance==null || distance.getDistance()==10000.0){
					distanceMatrix[y][x] = INFINITY_DISTANCE;
				}
				else{
					if( distance.isValidDistance()){
						distanceMatrix[y][x] = distance.getDistance();
					}//if
					else{
						distanceMatrix[y][x] = INFINITY_DISTANCE;
					}
				}							
			}//for
			// Padding columns and padding rows are filled with INFINITY_DISTANCE so the solver can
			// still work on a square matrix.
			for(;x<dimensions;x++){
				distanceMatrix[y][x] = INFINITY_DISTANCE;
			}//for
		}//for
		
		for(;y<dimensions;y++){
			for(x=0;x<dimensions;x++){
				distanceMatrix[y][x] = INFINITY_DISTANCE;
			}//for
		}//for
		
		return distanceMatrix;
	}//helpDistances2DistanceMatrix()
	
	/**
	 * Help get distance.
	 *
	 * @param slElem the sl elem
	 * @param tlElem the tl elem
	 * @return the distance
	 */
	private Distance helpGetDistance(Element slElem,Element tlElem){
		if (slElem==null || tlElem==null)	return null;
		
		for(Distance dis:this){
			// Matches by reference and returns the first Distance found for the pair.
			if (dis.getSL()==slElem && dis.getTL()==tlElem)
				return dis;
		}
		return null;
	}//helpGetDistance()	
	
}
