package lorvaRen;

public class AssignmentJavaInterface 
{
   //Returns the solution for the assignment problem of the matrix passed
   //as a parameter, using the greedy solver.
   public short[] solveLorvaRen( double[][] matrix) {
      // The matrix is treated as square, with its side equal to the first row's length. Extra rows
      // are ignored, and fewer rows than columns raise an index exception.
      int len = matrix[0].length;
      short i=0,j=0;
      NAssignmentPrblm solution = new NAssignmentPrblm(len);

      //** the Matrix above as a parameter
      for(i=0; i< len; i++) {
         double[] oneDim = new double[len];
         oneDim = matrix[i];
         //load the row into the solver
         for(j=0; j < len; j++) {
            solution.setValue(i, j, oneDim[j]);
         }
      }

      //calls the complex solve in the Assignment Problem class.
      //    this is one method which solves the assignment problem and returns 1 dimensional array
      //    of solution values
      double[] sol = solution.ComplexSolve();

      //The assignment problem solution needs to be converted to the format required by WMD
      short[] ret = new short[sol.length];

      // Element j is the row assigned to column j. The cast is exact for whole values up to 32767.
      for( i=0; i < sol.length; i++) {
         ret[i]=(short)sol[i];
      }

      return ret;
   }
   
   //Returns the solution for the assignment problem of the matrix passed
   //   as a parameter, using the Hungarian algorithm.
   public short[] solveLorvaRenAlt( double[][] matrix) {
      int len = matrix[0].length;
      short i,j=0;

      HungarianAlgorithm solution = new HungarianAlgorithm();

      int[][] assignment = new int[len][2];
   
      //calls the hg solve in the Assignment Problem class.
      //    this is one method which solves the assignment problem and returns
      //    2 dimensional array of assignments from 0 to n.
      assignment = solution.hgAlgorithm(matrix, "min");

      //The assignment problem solution needs to be converted to the format required by WMD
      short[] ret = new short[len];

      for( i=0; i < len; i++) {
         // Element i takes the second entry of the i-th pair, the column side of that assignment,
         // so this layout differs from the one solveLorvaRen returns.
         ret[i]=(short)assignment[i][1];
      }

      return ret;

   }

   public static void main(String[] args) 
   {
      //Initialize class
      HungarianAlgorithm solution = new HungarianAlgorithm();     

      // This is passed to hgAlgorithm and printed as the sum type; the Alt solver passes "min".
      String sumType = "max";

      //gets size of array from user
      int numOfRows = solution.readInput("How many rows for the matrix? ");
      int numOfCols = solution.readInput("How many columns for the matrix? ");

      //instantiate matrix
      double[][] array = new double[numOfRows][numOfCols];

      // generate random array
      solution.generateRandomArray(array, "random");

      // transpose if array has more rows than columns
      if (array.length > array[0].length) array = solution.transpose(array);

      //print original array
      System.out.println("\n(Printing out only 2 decimals)\n");
      System.out.println("The matrix is:");
      for (int i = 0; i < array.length; i++) {
         for (int j = 0; j < array[i].length; j++) {
            System.out.printf("%.2f\t", array[i][j]);
         } // end inner for
         System.out.println("");
      } // end 1st-level for

      System.out.println("");

      // Only the hgAlgorithm call is timed, and the nanoseconds are divided by 1e9 below to print
      // seconds.
      double startTime = System.nanoTime();
      // Array that hold the final answers
      int[][] assignment = new int[array.length][2];

      //Solve according to the chosen sum type
      assignment = solution.hgAlgorithm(array, sumType);

      double endTime = System.nanoTime();

      //print result
      System.out.println("The winning assignment ("+sumType+" sum) is:\n");
      double sum = 0;
      for (int i = 0; i < assignment.length; i++) {
         // Indices are printed 1-based, while the sum uses the 0-based pairs.
         System.out.printf("array(%d,%d) = %.2f\n", 
          assignment[i][0]+1,assignment[i][1]+1,array[assignment[i][0]][assignment[i][1]]);
      sum += array[assignment[i][0]][assignment[i][1]];
      }

      System.out.printf("\nThe %s"+" is: %.2f\n",sumType,sum);

      //Print execution time in seconds
      solution.printTime((endTime - startTime)/1000000000); 
   }
}
