package ntnu.disambiguator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The labels of the rows of a prototype matrix, read from a file with one
 * label a line: line i labels row i. A label on several rows has several
 * prototypes.
 */
public class WSMLabelMap {
	private Map<String, List<Integer>> rows = new HashMap<String, List<Integer>>();
	
	public WSMLabelMap(File labelFile) throws FileNotFoundException {
		Scanner sc = new Scanner(labelFile, "UTF-8");
		for (int row = 0; sc.hasNextLine(); row++) {
			String label = sc.nextLine().trim();
			if (!rows.containsKey(label))
				rows.put(label, new ArrayList<Integer>());
			rows.get(label).add(row);
		}
		sc.close();
	}

	/**
	 * @return the rows of the label, or null if no row has it
	 */
	public List<Integer> getRangeForLabel(String label) {
		return rows.get(label);
	}
}
