package lorvaRen;

import java.util.Random;
import java.util.Scanner;

/**
 * Solves the assignment problem with the Hungarian algorithm: each row of a
 * matrix with no more rows than columns gets its own column so that the sum of
 * the chosen entries is the smallest ("min") or the largest ("max").
 */
public class HungarianAlgorithm
{
   private static final Scanner input = new Scanner(System.in);

   /**
    * @return one pair {row, column} for each row, at the row's index; the
    *         array is left as it is
    */
   public int[][] hgAlgorithm(double[][] array, String sumType) {
      int rows = array.length, cols = array[0].length;
      double max = Double.NEGATIVE_INFINITY;
      for (double[] row : array)
         for (double v : row)
            max = Math.max(max, v);
      boolean maximise = sumType.equalsIgnoreCase("max");

      // Potentials u (rows) and v (columns), 1-based, and way[] to follow the
      // augmenting path back; p[j] is the row that holds column j.
      double[] u = new double[rows + 1], v = new double[cols + 1];
      int[] p = new int[cols + 1], way = new int[cols + 1];
      for (int i = 1; i <= rows; i++) {
         p[0] = i;
         int j0 = 0;
         double[] minv = new double[cols + 1];
         boolean[] used = new boolean[cols + 1];
         java.util.Arrays.fill(minv, Double.POSITIVE_INFINITY);
         do {
            used[j0] = true;
            int i0 = p[j0], j1 = 0;
            double delta = Double.POSITIVE_INFINITY;
            for (int j = 1; j <= cols; j++) {
               if (used[j])
                  continue;
               double cost = maximise ? max - array[i0 - 1][j - 1] : array[i0 - 1][j - 1];
               double cur = cost - u[i0] - v[j];
               if (cur < minv[j]) {
                  minv[j] = cur;
                  way[j] = j0;
               }
               if (minv[j] < delta) {
                  delta = minv[j];
                  j1 = j;
               }
            }
            for (int j = 0; j <= cols; j++) {
               if (used[j]) {
                  u[p[j]] += delta;
                  v[j] -= delta;
               } else {
                  minv[j] -= delta;
               }
            }
            j0 = j1;
         } while (p[j0] != 0);
         do {
            int j1 = way[j0];
            p[j0] = p[j1];
            j0 = j1;
         } while (j0 != 0);
      }

      int[][] assignment = new int[rows][2];
      for (int j = 1; j <= cols; j++) {
         if (p[j] != 0) {
            assignment[p[j] - 1][0] = p[j] - 1;
            assignment[p[j] - 1][1] = j - 1;
         }
      }
      return assignment;
   }

   /**
    * Asks for a whole number on standard input.
    */
   public int readInput(String prompt) {
      System.out.print(prompt);
      return input.nextInt();
   }

   /**
    * Fills the array with random values from 0 to 1.
    */
   public void generateRandomArray(double[][] array, String randomMethod) {
      Random generator = new Random();
      for (double[] row : array)
         for (int j = 0; j < row.length; j++)
            row[j] = generator.nextDouble();
   }

   public double[][] transpose(double[][] array) {
      double[][] transposed = new double[array[0].length][array.length];
      for (int i = 0; i < array.length; i++)
         for (int j = 0; j < array[i].length; j++)
            transposed[j][i] = array[i][j];
      return transposed;
   }

   public void printTime(double time) {
      System.out.printf("\nThe algorithm took %.6f seconds.\n", time);
   }
}
