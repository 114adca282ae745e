package lorvaRen;

import org.junit.Assert;
import org.junit.Test;

public class AssignmentJavaInterfaceTest {

	@Test
	public void hungarianSolverFindsTheCheapestAssignment() {
		double[][] costs = { { 4, 1, 3 }, { 2, 0, 5 }, { 3, 2, 2 } };
		short[] columns = new AssignmentJavaInterface().solveLorvaRenAlt(costs);
		// 1 + 2 + 2 = 5 is the least sum; the greedy choice of the 0 in row 1 costs more
		Assert.assertArrayEquals(new short[] { 1, 0, 2 }, columns);
		Assert.assertEquals(1, costs[0][1], 0);
	}

	@Test
	public void maximumSumOnAWideMatrix() {
		double[][] values = { { 1, 9, 2 }, { 8, 7, 1 } };
		int[][] pairs = new HungarianAlgorithm().hgAlgorithm(values, "max");
		Assert.assertArrayEquals(new int[] { 0, 1 }, pairs[0]);
		Assert.assertArrayEquals(new int[] { 1, 0 }, pairs[1]);
	}
}
