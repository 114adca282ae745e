/*
 * Aligns two sequences of elements with a global dynamic-programming matrix and returns the best
 * alignment score. run fills the sequences and the borders through initialise, then builtMatrix,
 * and only then traceback, which relies on the matrix, maxC and the back pointers left by the
 * earlier steps. Rows stand for source elements and columns for target elements, each shifted by
 * one so that row 0 and column 0 are the border. A diagonal move scores the pair with a comparison
 * weighted by ssInstance; a horizontal or vertical move pays a fixed gap penalty. State lives in
 * the fields, so one instance handles one alignment at a time.
 */
package ilsp.components;

import iai.resources.ResourcesParseException;

import ilsp.core.AlignmentMap;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.ArrayList;
import java.util.Vector;

public class DynamicProgramming {
	
	/**
	 * Sized (source count + 1) by (target count + 1); cell [i][j] scores the best path that ends
	 * at source element i-1 and target element j-1.
	 */
	private Cell[][] matrix;

	private Vector<Element> sourceVec = new Vector<Element>();
	private Vector<Element> targetVec = new Vector<Element>();	
	
	/**
	 * Added to the neighbour's score for every gap step; it is twice the -500 border value, so
	 * gaps cost more than starting from the border.
	 */
	private final int GAP_VERT = -1000; // gap_vertical (ver)
	private final int GAP_HOR = -1000; // gap_horizontal (hor)
	/**
	 * Best-scoring cell of the last row, where traceback begins.
	 */
	private Cell maxC = new Cell(0,0); // cell with max score
	private boolean bPrint = false;
	
	// list of weights for scoring similarity
	protected StructureSelection ssInstance;
	
	/**
	 * builtMatrix gives each interior cell exactly one pointer, to the neighbour its score came
	 * from; border cells get none, and traceback stops before it reaches them.
	 */
	protected class Cell {
		
		private int x, y, score;
		private ArrayList<Cell> pointers;
		
		public Cell(int x, int y) {
			this.score = 0;
			this.x = x;
			this.y = y;
			pointers = new ArrayList<Cell>();
		}

		public int get_x() {
			return x;
		}

		public int get_y() {
			return y;
		}

		public void setScore(int scr) {
			this.score = scr;
		}

		public int getScore() {
			return this.score;
		}
		
		public void addPointer(int x, int y) {
			pointers.add(new Cell(x, y));
		}
		public void addPointer(Cell nC) {
			pointers.add(nC);
		}		
		
		public ArrayList<Cell> getPointers() {
			return pointers;
		}
		
		public String toString() {
			return new StringBuilder("(").append(x).append(",").append(y).append(")= ").append(score).toString();
		}

	}
	
	public DynamicProgramming(StructureSelection structSel) {	
		ssInstance = structSel;
	}
	
	//Initialise matrix for Dynamic Programming
	public void initialise(Vector<Element> v1, Vector<Element> v2) {		
		sourceVec.clear();
		targetVec.clear();
		sourceVec.addAll(v1);
		targetVec.addAll(v2);
		Cell newC;
		matrix = new Cell[v1.size() + 1][v2.size() + 1];
		// Starts at the last column of row 0 with score -1000, so any last-row cell scoring at
		// least -1000 replaces it; with an empty source vector no cell is visited and run returns
		// -1000.
		maxC = new Cell(0, matrix[0].length - 1);
		maxC.setScore(-1000);
		// initialize the first row
		for (int i = 0; i < matrix[0].length; i++) {
			newC = new Cell(0, i);
			if (i == 0) {
				newC.setScore(0);
			} else {
				// Every border cell gets the same -500 whatever its distance from the origin; the
				// penalty does not add up along the edge.
				newC.setScore(-500); // case of penalty
			}
			matrix[0][i] = newC;
		}
		// initialize the first column
		for (int i = 0; i < matrix.length; i++) {
			newC = new Cell(i, 0);
			if (i == 0)
				newC.setScore(0);
			else
				newC.setScore(-500); // case of penalty
			matrix[i][0] = newC;
		}
		
	}
	
	/*
	 * Calculate scores for each element of matrix, to perform the alignment
	 * Then records the cell with the maximum score in the last row, ready for the traceback
	 */
	
	private void builtMatrix() throws ResourcesParseException {
		for (int i=1;i<matrix.length; i++) {			
			for (int j=1; j<matrix[0].length; j++) {	
				// Example for cell (1,1): both gap options give -500 + -1000 = -1500, while the
				// diagonal gives 0 plus the pair's comparison score, so the diagonal wins unless
				// that score is below -1500.
				int iHor = matrix[i][j-1].getScore() + GAP_HOR;
				int iVert = matrix[i-1][j].getScore() + GAP_VERT;
				int iDiag = 0;
				if (sourceVec.get(i-1) instanceof Phrase) {
					iDiag = matrix[i-1][j-1].getScore()+((Phrase) sourceVec.get(i-1)).compareTo(targetVec.get(j-1), ssInstance.wPhraseType, ssInstance.wHeadPoS, ssInstance.wfHeadPoS, ssInstance.wHeadCase, ssInstance.TLtagger);
				} else if (sourceVec.get(i-1) instanceof Word) {
					iDiag = matrix[i-1][j-1].getScore()+((Word) sourceVec.get(i-1)).compareTo(targetVec.get(j-1), "", ssInstance.TLtagger, ssInstance.wWordLemma, ssInstance.wWordPoS, ssInstance.TLchunker);
				} else {
					iDiag = matrix[i-1][j-1].getScore()+sourceVec.get(i-1).compareTo(targetVec.get(j-1));
				}
				int max = Math.max(iDiag, (Math.max(iVert,iHor)));
				Cell newC = new Cell(i,j);
				newC.setScore(max);
				// On a tie the diagonal is preferred, then horizontal, then vertical.
				if (max==iDiag) {
					newC.addPointer(matrix[i-1][j-1]);
				}
				else if (max==iHor) {
					newC.addPointer(matrix[i][j-1]);
				}
				else if (max==iVert) {
					newC.addPointer(matrix[i-1][j]);
				} 
				matrix[i][j] = newC;
				// The >= means that when scores tie, the cell further right in the last row
				// becomes maxC.
				if (i==(matrix.length-1)&&newC.getScore()>=maxC.getScore()) {
					maxC = newC;
				}
			}			
		}		
	}
	
	/*
	 * Print scoring matrix
	 */
	public void printMatrix() {
		System.out.printf("%-22s", " ");
		for (int j=1; j<matrix[0].length; j++) {
			System.out.printf("%-22s", targetVec.get(j-1));
		}
		System.out.println();
		for(int i=0; i<matrix.length; i++) {
			if (i>0) {
				System.out.printf("%-22s", sourceVec.get(i-1));
			} else {
				System.out.printf("%-22s", " ");
			}
			for(int j=0; j<matrix[0].length; j++) {
				System.out.printf("%-22s", matrix[i][j].getScore());
			}
			System.out.println();
		}
	}
	
	/*
	 * Constructs alignment map between the 2 given Vector<Element>'s 
	 */
	public AlignmentMap traceback() {
		int jcurr = 0;
		int jnext = 0;
		Cell ptTmp;
		AlignmentMap pAlign = new AlignmentMap();
		int i = maxC.get_x(), j = maxC.get_y();
		// Follows the first pointer of each cell back from maxC until the path reaches row 0 or
		// column 0.
		while (i!=0&&j!=0) {
			ptTmp = matrix[i][j].getPointers().get(0);
			jcurr = j;
			jnext = ptTmp.get_y();
			// A step that changes the column (diagonal or horizontal) pairs the current source and
			// target elements; a vertical step adds no pair.
			if(jcurr != jnext) {
				pAlign.insertAlignment(sourceVec.get(i-1), targetVec.get(j-1));
			}
			i = ptTmp.get_x();
			j = ptTmp.get_y();
		}		
		return pAlign;
	}
	
	/**
	 * 
	 * @param sent1
	 *            the input sentence 1
	 * @param sent2
	 *            the input sentence 2
	 * @return the score of this alignment.
	 * @throws ResourcesParseException
	 */
	public int run(Sentence sent1, Sentence sent2) throws ResourcesParseException {
		Vector<Element> sent1Phrases = sent1.getFlatNonEmptyElements();
		int score = run(sent1Phrases, sent2.getFlatNonEmptyElements());
		if(bPrint) {
			// Prints the score divided by the number of source elements, followed by the target
			// sentence.
			System.out.println(new StringBuilder(String.valueOf((float)score / sent1Phrases.size())).append(">>\t").append(sent2.toTokenString()).append(" // ").append(sent2.toHeadString()).toString());
		}
		return score;
	}
	
	public int run(Vector<Element> v1, Vector<Element> v2) throws ResourcesParseException {
		initialise(v1, v2);
		builtMatrix();
		if(bPrint) {
			System.out.println("Alignment Matrix\n");
			printMatrix();
			System.out.println(new StringBuilder("\nMaximum alignment score: ").append(maxC.getScore()).toString());
		}
		traceback();
		return maxC.score;
	}
}
