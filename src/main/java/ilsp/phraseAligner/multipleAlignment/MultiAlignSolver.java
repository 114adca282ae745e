package ilsp.phraseAligner.multipleAlignment;

import ilsp.core.Element;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.core.Alignment;
import ilsp.phraseAligner.core.pair.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * 	Class : MultiAlignSolver
 *  Description : A list which is composed of Multiple Alignments structures.
 *
 */
public class MultiAlignSolver extends LinkedList<MultipleAlignment> {

	private static final long serialVersionUID = 8510876871304129862L;

	/**
	 * Instantiates a new multi align solver.
	 */
	public MultiAlignSolver(){
		super();
	}

	/**
	 * Solve all. Rebuilds and sorts the multiple alignments and calls solveMultiAlignment of the first one,
	 * repeating while it reports that solving should continue.
	 *
	 * @param callLocation the call location
	 * @param force the force
	 * @param extendNeighborhood the extend neighborhood
	 */
	public void solveAll(String callLocation, boolean force, boolean extendNeighborhood){
		
		Printer.print("\n\n\t<MULTI_ALIGN_SOLVER>");
		
		boolean toContinue = false;
		int counter = 1;
		
		do {
			toContinue = false;
			
			// The list is rebuilt from the align map each round, so each round sees the alignments
			// left by the previous solve.
			clear();
			addAll(callLocation, force, extendNeighborhood);				

			try {
				// Only the first entry after sorting is solved per round.
				Collections.sort(this); // use sort min priority queue
				Printer.debug("\n\n	----Round==" + (counter++) + "----");
				Printer.debug(this.toString());
				// getFirst throws NoSuchElementException on an empty list, which ends the loop.
				// The same exception thrown from within solveMultiAlignment also ends it.
				toContinue = this.getFirst().solveMultiAlignment();
			}
			catch(NoSuchElementException e) { // list is empty
				break;
			}
		}while(toContinue == true);

		Printer.print("\n\t</MULTI_ALIGN_SOLVER>");
	}

	/**
	 * Removes all multiple alignments of the sentence pair.
	 */
	public void removeMultiAligns() {
		// Uses an empty call location for the returned alignments.
		removeMultiAligns("");
	}

	/**
	 * Removes all multiple alignments of the sentence pair.
	 *
	 * @param callLocation the call location
	 * @return the removed alignments of the source elements.
	 */
	public LinkedList<Alignment> removeMultiAligns(String callLocation){
		LinkedList<Alignment> retAlignments = new LinkedList<Alignment>();
		
		/* collect elements to unassign alignment */
		HashSet<Element> toUnassignSL = new HashSet<Element>();
		HashSet<Element> toUnassignTL = new HashSet<Element>();
		
		for (Element e : Pair.getInstance().getSlSentWM().getWords()) {
			if (Pair.getInstance().getAlignMap().isMultiAligned(e)) {
				toUnassignSL.add(e);
			}		
		}
		
		for (Element tl : Pair.getInstance().getTlSentWM().getWords()) {
			if (Pair.getInstance().getAlignMap().isMultiAligned(tl)) {
				toUnassignTL.add(tl);
			}		
		}
		Printer.debug("\n\tMultiple Alignments Which Are Removed : ");
		for (Element e : toUnassignSL) {
			Printer.debug("\t (" + e.getId() + ")" + e.toTokenString());
			
			// Alignments are recorded only from the SL side and before removal. TL-side removals
			// add nothing to the returned list.
			Vector<Element> tlElements = Pair.getInstance().getAlignMap().getTargetElements(e);
			for (Element tl : tlElements) {
				Alignment a = new Alignment(e, tl, callLocation);
				retAlignments.add(a);
			}
			Pair.getInstance().getAlignMap().removeSourceAlignments(e);
		}
		for (Element e : toUnassignTL) {
			Printer.debug("\t" + e.toTokenString() + "(" + e.getId() + ") ");
			Pair.getInstance().getAlignMap().removeTargetAlignments(e);
		}
		
		return retAlignments;
	}

	/**
	 * To String method.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n\tAll Multiple Alignments:" );
		for (MultipleAlignment ma : this) {
			buffer.append("\n\t" + ma.toString());
		}
		return buffer.toString();
	}



	/**
	 * Adds the given source elements and creates a multiple alignment for each one sl element.
	 *
	 * @param location the location
	 * @param force the force
	 * @param extendNeighborhood the extend neighborhood
	 */
	private void addAll(String location, boolean force, boolean extendNeighborhood) {
		
		for (Element slElem : Pair.getInstance().getSlSentWM().getWords()) {
			
			// One MultipleAlignment is made per group. SL elements already gathered by an earlier
			// entry are skipped, so no group is added twice.
			if (Pair.getInstance().getAlignMap().isMultiAligned(slElem) 
					&& !isPartOfMultiAlignment(slElem)) {
				
				MultipleAlignment ma = new MultipleAlignment(location, force, extendNeighborhood);
				ma.collectMultiAlgnContain(slElem);
				add(ma);
			}
		}
	}

	/**
	 * Checks whether a given source element is already in the multiple alignment.
	 *
	 * @param slElem The source element under question.
	 * @return true, if it is already in a multiple alignment, false otherwise.
	 */
	private boolean isPartOfMultiAlignment(Element slElem) {
		for (MultipleAlignment ma : this) {
			if (ma.containsSlElem(slElem)) {
				return true;
			}
		}
		return false;
	}


}
