/*
 * Renders one row of a token table as a feature string built from chosen columns of that row and
 * of rows at fixed offsets from it. transformToString first has findTermSymbols locate the nearest
 * boundary rows around the current row and store them in the two stop-position fields. It then
 * walks the sorted time slots and keyed columns, padding positions outside the table or past a
 * boundary and optionally rewriting values by regex. The stop fields are state shared by these two
 * methods and are rewritten on each call.
 */
package ilsp.pmg.pipe.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MultiGramExpression implements Serializable {

	private static final long serialVersionUID = -5991480701423537661L;

	/**
	 * Nearest boundary row at or before the current row, or MIN_VALUE when there is none.
	 */
	private Integer stopPositionBeforeIndex = Integer.MIN_VALUE;
	private Integer stopPositionAfterIndex = Integer.MAX_VALUE;
	/**
	 * Row offsets from the current row; the constructor's default of [0] reads only the current
	 * row.
	 */
	private ArrayList<Integer> timeSlots = new ArrayList<Integer>();
	/**
	 * Maps a column index to {regex, replacement}; columns without a key are never emitted.
	 */
	private Map<Integer, String[]> columnIndexes = new HashMap<Integer, String[]>();
	private String emptyChar = "@PAD@";
	private String endChar;
	private Integer endCharIndex;
	private String concatenateChar = "^";
	private String slotConcatenateChar = "|";

	public MultiGramExpression() {
		super();
		endChar = "not_found";
		endCharIndex = 1;
		timeSlots = new ArrayList<Integer>();
		timeSlots.add(0);
	}

	public String getSlotConcatenateChar() {
		return slotConcatenateChar;
	}

	public void setSlotConcatenateChar(String slotConcatenateChar) {
		this.slotConcatenateChar = slotConcatenateChar;
	}

	public String getConcatenateChar() {
		return concatenateChar;
	}

	public void setConcatenateChar(String concatenateChar) {
		this.concatenateChar = concatenateChar;
	}

	public String getEndChar() {
		return endChar;
	}

	public void setEndChar(String endChar) {
		this.endChar = endChar;
	}

	public Integer getEndCharIndex() {
		return endCharIndex;
	}

	public void setEndCharIndex(Integer endCharIndex) {
		this.endCharIndex = endCharIndex;
	}

	public String getEmptyChar() {
		return emptyChar;
	}

	public void setEmptyChar(String emptyChar) {
		this.emptyChar = emptyChar;
	}

	public ArrayList<Integer> getTimeSlots() {
		return timeSlots;
	}

	/**
	 * Sorts the caller's own list in place, because that same object is stored.
	 */
	public void setTimeSlots(ArrayList<Integer> timeSlots) {
		this.timeSlots = timeSlots;
		Collections.sort(this.timeSlots);
	}

	public Map<Integer, String[]> getColumnIndexes() {
		return columnIndexes;
	}

	public void setColumnIndexes(Map<Integer, String[]> columnIndexes) {
		this.columnIndexes = columnIndexes;
	}

	public String transformToString(String[][] columns, Integer index, Integer startAt, Integer endAt) {

		StringBuilder builder = new StringBuilder();
		findTermSymbols(index, columns);

		for (Integer slot : timeSlots) {
			Integer currentIndex = index + slot;

			for (Integer id = startAt; id < endAt; id++) {
				if (columnIndexes.get(id) != null) {
					String currentString = null;
					if (currentIndex >= 0 && currentIndex < columns.length) {
						currentString = columns[currentIndex][id];

						// Both searches start at the current row. A boundary row therefore sets
						// both stop positions to itself, and it is padded along with everything
						// past it.
						if (currentIndex <= stopPositionBeforeIndex) {
							builder.append(emptyChar + 1);
							builder.append(concatenateChar);
						} else if (currentIndex >= stopPositionAfterIndex) {
							builder.append(emptyChar + 1);
							builder.append(concatenateChar);
						} else {
							String[] transformationColumn = columnIndexes.get(id);
							if (transformationColumn != null && transformationColumn.length >= 2) {
								String transformFrom = transformationColumn[0];
								String transformTo = transformationColumn[1];
								if (transformFrom != null && transformFrom.length() > 0 && transformTo != null
										&& transformTo.length() > 0) {

									// transformFrom is a regular expression and transformTo a
									// replacement string, in which $ and backslash have special
									// meaning.
									String replaced = currentString.replaceAll(transformFrom, transformTo);
									builder.append(replaced);
									builder.append(concatenateChar);
								} else {
									builder.append(currentString);
									builder.append(concatenateChar);
								}
							} else {
								builder.append(currentString);
								builder.append(concatenateChar);
							}

						}
					} else {
						builder.append(emptyChar + 1);
						builder.append(concatenateChar);
					}
				}
			}

			builder.append(slotConcatenateChar);
		}

		return builder.toString();
	}

	/**
	 * Scans backwards from startPoint (inclusive) for the first row whose endCharIndex column
	 * equals endChar, then forwards the same way. If endChar is null or empty, or endCharIndex is
	 * null, both bounds keep their previous values.
	 */
	private void findTermSymbols(Integer startPoint, String[][] data) {

		if (endChar != null && endChar.length() > 0 && endCharIndex != null) {
			int i = 0;
			boolean foundBefore = false;
			boolean foundAfter = false;

			stopPositionBeforeIndex = Integer.MIN_VALUE;
			// Example: with endChar "." at index 1, rows [a,x,p], [b,.,q], [c,z,r] and startPoint
			// 2, this scan stops at row 1. The forward scan finds nothing, so the bounds are 1 and
			// MAX_VALUE.
			while (!foundBefore) {
				if (-i + startPoint >= 0) {
					// Each scanned row needs more than endCharIndex columns, or this comparison
					// throws.
					if (endChar.equals(data[-i + startPoint][endCharIndex])) {
						stopPositionBeforeIndex = -i + startPoint;
						foundBefore = true;
						break;
					}
					i++;
				} else {
					break;
				}
			}

			i = 0;
			stopPositionAfterIndex = Integer.MAX_VALUE;
			while (!foundAfter) {
				if (i + startPoint < data.length) {
					// diagnostic output for rows with fewer than three columns
					if(data[i+startPoint].length < 3){
						System.err.println("Exception");
						System.err.println(i);
						System.err.println(startPoint);
						System.err.println(data[i + startPoint]);
						if (i + startPoint > 0) {
							System.err.println(data[i + startPoint - 1][0]);
						}
						System.err.println(data[i + startPoint][0]);
						System.err.println(data[i + startPoint][1]);
					}
					if (endChar.equals(data[i + startPoint][endCharIndex])) {
						stopPositionAfterIndex = i + startPoint;
						foundAfter = true;
						return;
					}
					i++;
				} else {
					break;
				}
			}
		}
	}
}
