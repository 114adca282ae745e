package lorvaRen;

/**
 * Holds an nDim by nDim cost matrix in row-major order with running row and column sums. The
 * solvers return an array indexed by column whose values are the assigned rows.
 */
public class  NAssignmentPrblm {

	private int nDim;	//the size of the matrix or number of rows or columns
	private double[]    DataPtr;	//priamry storage of the matrix
	/**
	 * The greedy solvers skip cells at or above this value as unreachable, so usable costs must
	 * stay below 1000.
	 */
	private double infinity = 1e+3;  //constant for an unreachable position
	private double[]	NSumOfRows;	//stores the sum of each row
	private double[]	NSumOfCols; //stores the sum of each column



	//constructor which initializes arrays and parameters
	public NAssignmentPrblm(int nSize) {
		this.nDim = nSize;
		this.DataPtr = new double[nSize * nSize];
		this.NSumOfCols = new double[nSize];
		this.NSumOfRows = new double[nSize];
	}



	//set the value of a specific cell of a matrix
	// i = row, j = column, val = new value of that cell
	public void setValue(int i, int j, double val) {
		// The sums change by the difference, not the new value, so overwriting a cell keeps them
		// exact. For example, setting (1,3) to 2 and then to 5 adds 2, then 3.
		double oldval = DataPtr[i * nDim + j];
		DataPtr[i * nDim + j] = val;

		NSumOfCols[j] += (val - oldval);
		NSumOfRows[i] += (val - oldval);

	}




	//get the value of a cell for a given row and column pos.
	public double getValue(int i, int j) {
		return DataPtr[i * nDim + j];
	}




	/**
	 * The product of the deltas decides: negative gives true and positive gives false. When the
	 * columns are equal, it scans row y1 and returns false if an entry after x1 with its iMap flag
	 * set is no larger than the smallest flagged entry before x1.
	 */
	private boolean checkLine(int x1, int x2, int y1, int y2, double[] iMap) {
		int res = (x2 - x1) * (y2 - y1);		//x2-x1 = delta x, y2-y1 = delta y
		if (res < 0) 
			return true;
		
		else if(res == 0) {
			int i = 0;
			double min_New = infinity;
			for (i = x1 - 1; i >= 0; i--) {
				if (iMap[i] != 0.0)
					if (min_New > DataPtr[y1 * nDim + i])
						min_New = DataPtr[y1 * nDim + i];
			}
			for (i = x1 + 1; i < nDim; i++) {
				if (iMap[i] != 0.0)
					if (min_New >= DataPtr[y1 * nDim + i])
						return false;
			}

			return true;
		}
		
		else 
			return false;

	}




	/**
	 * Each step pairs one open row with its cheapest open column. It picks the row whose mean
	 * remaining cost most exceeds that minimum. The last row and column are paired after nDim-1
	 * steps.
	 */
	public double[] SolveGreedyImprv() {

		int i = 0, j = 0;									//temporary indexes
		int IndexOfMaxSumedVal = 0;							//IndexCandidate1
		double[] PtrSolution = new double[nDim];			//contains answers
		int[] MinIndexRow = new int[nDim];					//position of min values
		double[] MinRow = new double[nDim];					//the min values

		double[] jMap = new double[nDim];				//iMap and jMap is set values to one for every set value in every row and column
		double[] iMap = new double[nDim];

		double MaxSumedVal = (-1) * infinity;
		// The copies leave the stored sums unchanged, so this method can run again on the same
		// data with the same result.
		double[] SumCols = NSumOfCols.clone();
		double[] SumRows = NSumOfRows.clone();



		//creating a permutation with one to be mapped to a row and a column. when a number is set to zero
		//the column or row is considered closed for future inspections
		for (i = 0; i < nDim; i++) {
			iMap[i] = 1;
			jMap[i] = 1;
		}


		//one row and column are assigned per step
		for (int step = 0; step < nDim - 1; step++) {

			// reset the row minimums
			for (j = 0; j < nDim; j++) {
				MinRow[j] = infinity; 
				MinIndexRow[j] = 0;
			}


			MaxSumedVal = (-1) * infinity;
			IndexOfMaxSumedVal = 0;


			// To find the maximum value between the min values of each row and min value of candidate
			for (i = 0; i < nDim; i++) {

				if (iMap[i] != 0.0) {
					// To find the index of minimum value in each row 
					for (j = 0; j < nDim; j++) {

						if (DataPtr[i * nDim + j] >= infinity) continue;
						if (jMap[j] == 0.0) continue;

						if (MinRow[i] > DataPtr[i * nDim + j]) {
							MinRow[i] = DataPtr[i * nDim + j];
							MinIndexRow[i] = j;
						}
						else if (MinRow[i] == DataPtr[i * nDim + j] && MinRow[i] < infinity) {

							// on a tie, prefer the column with the larger sum over the open rows
							double sumCurrent = 0;
							double sumCandidate = 0;
							for (int k = 0; k < nDim; k++) {
								if (iMap[k] == 0.0)
									continue;

								sumCandidate += DataPtr[k * nDim + j];
								sumCurrent += DataPtr[k * nDim + MinIndexRow[i]];
							}

							if (sumCandidate > sumCurrent) {
								MinIndexRow[i] = j;
							}
						}
					} //end inner for

					// which row has best value a maximum
					// find the greedy value to make the matrix
					double candidateVal = SumRows[i] / (nDim - step) - MinRow[i];


					// Example: an open-row sum of 12 over 4 open columns gives a mean of 3, and a
					// row minimum of 1 gives a value of 2. Ties go to the smaller minimum, then to
					// checkLine.
					if ((MaxSumedVal < candidateVal)
						|| (MaxSumedVal == candidateVal && 
							   (MinRow[IndexOfMaxSumedVal] > MinRow[i]||
							   (MinRow[IndexOfMaxSumedVal] == MinRow[i] && 
							   checkLine(MinIndexRow[i], MinIndexRow[IndexOfMaxSumedVal], i,IndexOfMaxSumedVal, iMap))))) 
					{
						MaxSumedVal = candidateVal;
						IndexOfMaxSumedVal = i;
					}
				}
			} // end one-before-inner for


			// the chosen Solution set.
			PtrSolution[MinIndexRow[IndexOfMaxSumedVal]] = IndexOfMaxSumedVal;


			// The sums are reduced while the chosen row and column are still open, and are only
			// then zeroed and closed.
			for (i = 0; i < nDim; i++) {
				if (jMap[i] == 1.0)
					SumCols[i] -= DataPtr[IndexOfMaxSumedVal * nDim + i];
				if (iMap[i] == 1.0)
					SumRows[i] -= DataPtr[i * nDim + MinIndexRow[IndexOfMaxSumedVal]];
			}

			SumCols[MinIndexRow[IndexOfMaxSumedVal]] = 0.0;
			SumRows[IndexOfMaxSumedVal] = 0.0;
			iMap[IndexOfMaxSumedVal] = 0;
			jMap[MinIndexRow[IndexOfMaxSumedVal]] = 0;
		} // end outer for



		// Find last one 
		for (i = 0; i < nDim; i++) {
			if (iMap[i] == 1)
				break;
		}
		for (j = 0; j < nDim; j++) {
			if (jMap[j] == 1)
				break;
		}
		// With nDim 1 the loop never runs and cell (0,0) is paired here. With nDim 0 this index
		// throws.
		PtrSolution[j] = i;


		// free memory
		jMap = null;
		iMap = null;
		MinRow = null;
		MinIndexRow = null;
		SumRows = null;
		SumCols = null;

		return PtrSolution;
	}




	public double[] SolveGreedyImprv2() {

		int i = 0, j = 0;	
		int IndexOfMaxSumedVal = 0;	    
		double[] PtrSolution = new double[nDim];
		int[] MinIndexRow = new int[nDim];
		double[] MinRow = new double[nDim];
		double[] jMap = new double[nDim];
		double[] iMap = new double[nDim];
		double MaxSumedVal = (-1) * infinity;
		double[] SumRows = new double[nDim];
		double[] SumCols = new double[nDim];


		// These alias the instance sums, so this method changes NSumOfRows and NSumOfCols, and a
		// later solve starts from the reduced values.
		SumCols = NSumOfCols;
		SumRows = NSumOfRows;
		for (i = 0; i < nDim; i++) {
			iMap[i] = 1;
			jMap[i] = 1;
		}


		for (int step = 0; step < nDim - 1; step++) {

			// reset the row minimums
			for (j = 0; j < nDim; j++) {
				MinRow[j] = infinity; 
				MinIndexRow[j] = 0;
			}

			MaxSumedVal = (-1) * infinity;
			IndexOfMaxSumedVal = 0;

			for (i = 0; i < nDim; i++) {

				if (iMap[i] != 0.0) {
					// To find the index of minimum value in each row 
					for (j = 0; j < nDim; j++) {

						if (DataPtr[i * nDim + j] >= infinity) continue;
						if (jMap[j] == 0.0) continue;

						// Using >= lets the last column holding the row minimum win.
						if (MinRow[i] >= DataPtr[i * nDim + j]) {
							MinRow[i] = DataPtr[i * nDim + j];
							MinIndexRow[i] = j;
						}
						else if (MinRow[i] == DataPtr[i * nDim + j] && MinRow[i] < infinity) {

							// on a tie, prefer the column with the larger sum over the open rows
							double sumCurrent = 0;
							double sumCandidate = 0;
							for (int k = 0; k < nDim; k++) {
								if (iMap[k] == 0.0)
									continue;

								sumCandidate += DataPtr[k * nDim + j];
								sumCurrent += DataPtr[k * nDim + MinIndexRow[i]];
							}

							if (sumCandidate >= sumCurrent) {
								MinIndexRow[i] = j;
							}
						}
					} //inner for

					// which row has best value a maximum
					// max-min methods
					double candidateVal = SumRows[i] / (nDim - step) - MinRow[i];

					if ((MaxSumedVal < candidateVal) || (MaxSumedVal == candidateVal && MinRow[IndexOfMaxSumedVal] > MinRow[i])) 
					{
						MaxSumedVal = candidateVal;
						IndexOfMaxSumedVal = i;
					}
				}
			} //outer for


			// the solution set
			PtrSolution[MinIndexRow[IndexOfMaxSumedVal]] = IndexOfMaxSumedVal;


			for (i = 0; i < nDim; i++) {
				if (jMap[i] == 1.0)
					SumCols[i] -= DataPtr[IndexOfMaxSumedVal * nDim + i];
				if (iMap[i] == 1.0)
					SumRows[i] -= DataPtr[i * nDim + MinIndexRow[IndexOfMaxSumedVal]];
			}

			SumCols[MinIndexRow[IndexOfMaxSumedVal]] = 0.0;
			SumRows[IndexOfMaxSumedVal] = 0.0;
			iMap[IndexOfMaxSumedVal] = 0;
			jMap[MinIndexRow[IndexOfMaxSumedVal]] = 0;
		} // outer for



		// Find last value
		for (i = 0; i < nDim; i++) {
			if (iMap[i] == 1)
				break;
		}
		for (j = 0; j < nDim; j++) {
			if (jMap[j] == 1)
				break;
		}
		PtrSolution[j] = i;


		// free memory
		jMap = null;
		iMap = null;
		MinRow = null;
		MinIndexRow = null;
		SumRows = null;
		SumCols = null;

		return PtrSolution;

	}
	



	// solve assignment problem for a given matrix
	public double[] SolveComplete() {
		// Picks the open row with the largest remaining sum, then the open column whose mean
		// remaining cost most exceeds that row's cost in it. Like SolveGreedyImprv2, it alters the
		// stored sums.
		int i = 0, j = 0;
		double[] PtrSolution = new double[nDim];	//answers
		double[] jMap = new double[nDim];			//open and closed columns
		double[] iMap = new double[nDim];			//open and closed rows
		int IndexOfBestCandidate = 0;				
		// This is effectively -1000; only a larger value can replace the default index.
		double MaxSumedVal = 1e-100 - (1e3);

		for (i = 0; i < nDim; i++) {
			iMap[i] = jMap[i] = 1;
		}

		double[] SumCols = NSumOfCols;
		double[] SumRows = NSumOfRows;
		for (int step = 0; step < nDim - 1; step++) {

			// fetch the open row with the maximum sum
			int IndexOfMaxSumedVal = 0;
			MaxSumedVal = 1e-100 - (1e3);

			for (i = 0; i < nDim; i++) {
				if (iMap[i] != 0.0 && MaxSumedVal < SumRows[i]) { 
					MaxSumedVal = SumRows[i];
					IndexOfMaxSumedVal = i;
				}
			}



			double bestCandidateVal = 1e-100 - (1e3);
			for (j = 0; j < nDim; j++) {
				if (jMap[j] != 0.0) {

					double CandidateVal = (SumCols[j] / (nDim - step)) - DataPtr[IndexOfMaxSumedVal * nDim + j];
					if (CandidateVal > bestCandidateVal) {
						bestCandidateVal = CandidateVal;
						IndexOfBestCandidate = j;

					}
				}
			}


			PtrSolution[IndexOfBestCandidate] = IndexOfMaxSumedVal;

			for (i = 0; i < nDim; i++) {
				// Closed rows and columns are reduced as well, but their values are never read
				// again once their flags are zero.
				SumCols[i] -= DataPtr[IndexOfMaxSumedVal * nDim + i];
				SumRows[i] -= DataPtr[i * nDim + IndexOfBestCandidate];
			}

			SumCols[IndexOfBestCandidate] = 0.0;
			SumRows[IndexOfMaxSumedVal] = 0.0;
			iMap[IndexOfMaxSumedVal] = 0;
			jMap[IndexOfBestCandidate] = 0;
		}

		for (i = 0; i < nDim; i++) {
			if (iMap[i] == 1)
				break;
		}
		for (j = 0; j < nDim; j++) {
			if (jMap[j] == 1)
				break;
		}
		PtrSolution[j] = i;

		// Free memory.
		jMap = null;
		iMap = null;
		SumRows = null;
		SumCols = null;

		return PtrSolution;
	}




	/**
	 * Returns whichever greedy result has the lower total cost. On equal totals the first is kept.
	 */
	public double[] ComplexSolve() {


		double val1 = 0, val2 = 0;
		
		//takes two greedy solutions and chooses the one with the smallest total cost for the selected assignment
		double[] PtrGreedy = SolveGreedyImprv();
		double[] savedRows = NSumOfRows.clone();
		double[] savedCols = NSumOfCols.clone();
		double[] PtrGreedy2 = SolveGreedyImprv2();
		NSumOfRows = savedRows;
		NSumOfCols = savedCols;
		
		for(char i = 0; i < nDim; i++)
		{
			// PtrGreedy[i] is the row for column i, so this reads cell (row, i).
			val1 += DataPtr[((int)PtrGreedy[i]*nDim+i)];
			val2 += DataPtr[((int)PtrGreedy2[i]*nDim+i)];
		}	
		if(val2 < val1)
		{
			PtrGreedy = null;
			return PtrGreedy2;
		}
		else
		{
			PtrGreedy2 = null;
			return PtrGreedy;
		}
	}
};
