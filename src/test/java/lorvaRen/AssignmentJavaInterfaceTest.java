package lorvaRen;

import iai.ProgramRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

public class AssignmentJavaInterfaceTest {

	/**
	 * The best sum over every way of giving each row its own column.
	 */
	private static double bruteForce(double[][] m, int row, boolean[] used, boolean max) {
		if (row == m.length)
			return 0;
		double best = max ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
		for (int c = 0; c < used.length; c++) {
			if (used[c])
				continue;
			used[c] = true;
			double sum = m[row][c] + bruteForce(m, row + 1, used, max);
			used[c] = false;
			best = max ? Math.max(best, sum) : Math.min(best, sum);
		}
		return best;
	}

	@Test
	public void mainPrintsTheLargestAssignmentOfARandomMatrix() throws Exception {
		// four rows and three columns: the matrix is turned to three rows first
		ProgramRun run = ProgramRun.run("4\n3\n", new ArrayList<String>(), "lorvaRen.AssignmentJavaInterface");
		Assert.assertEquals(run.err, 0, run.exitCode);
		String[] lines = run.out.split("The matrix is:\n")[1].split("\n\n")[0].split("\n");
		double[][] matrix = new double[lines.length][];
		for (int i = 0; i < lines.length; i++)
			matrix[i] = Arrays.stream(lines[i].trim().split("\t")).mapToDouble(Double::parseDouble).toArray();
		Assert.assertEquals(3, matrix.length);
		Assert.assertEquals(4, matrix[0].length);
		Matcher pair = Pattern.compile("array\\((\\d),(\\d)\\) = ([0-9.]+)").matcher(run.out);
		Set<String> columns = new HashSet<String>();
		for (int row = 1; row <= 3; row++) {
			Assert.assertTrue(run.out, pair.find());
			Assert.assertEquals(String.valueOf(row), pair.group(1));
			Assert.assertTrue(columns.add(pair.group(2)));
			Assert.assertEquals(matrix[row - 1][Integer.parseInt(pair.group(2)) - 1], Double.parseDouble(pair.group(3)), 1e-9);
		}
		Matcher sum = Pattern.compile("The max is: ([0-9.]+)").matcher(run.out);
		Assert.assertTrue(run.out, sum.find());
		// the printed values are rounded to two decimals
		Assert.assertEquals(bruteForce(matrix, 0, new boolean[4], true), Double.parseDouble(sum.group(1)), 0.02);
	}

	@Test
	public void alignerMatrixPaddedWithDistance1000() {
		// two source phrases, three target phrases; the greedy choice of 0.1 costs a 1000 more
		double[][] distances = { { 0.1, 0.2, 1000 }, { 0.15, 1000, 1000 }, { 1000, 1000, 1000 } };
		short[] columns = new AssignmentJavaInterface().solveLorvaRenAlt(distances);
		Assert.assertArrayEquals(new short[] { 1, 0, 2 }, columns);
		Assert.assertEquals(0.1, distances[0][0], 0);
	}

	@Test
	public void greedySolverKeepsTheCheaperOfItsTwoGreedyAssignments() {
		// the first greedy solver pairs the diagonal for 5, the second finds 1 + 2 + 1 = 4
		short[] rows = new AssignmentJavaInterface().solveLorvaRen(new double[][] { { 1, 3, 1 }, { 1, 2, 2 }, { 3, 2, 2 } });
		Assert.assertArrayEquals(new short[] { 1, 2, 0 }, rows);
	}
}
