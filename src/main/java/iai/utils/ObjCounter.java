package iai.utils;

/**
 * A useful, small class for counting in the number of objects currently in the
 * system for debugging memory leaks.
 * 
 */
public class ObjCounter {
	private int count;
	private final int step;
	private final String className;

	public ObjCounter(int step, String className) {
		this.step = step;
		this.className = className;
	}

	public void decrease() {
		count--;
		reportStep();
	}

	public void increase() {
		count++;
		reportStep();
	}

	public void report() {
		System.err.println("Class " + className + " has " + count
				+ " instances");
	}

	private void reportStep() {
		// Reports at every multiple of step, including 0 and negative counts. With step 100 it
		// reports at 100, 200 and again on returning to 0. step must not be 0.
		if (count % step == 0)
			report();
	}

}
