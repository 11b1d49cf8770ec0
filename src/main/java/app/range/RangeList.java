/*
 * Keeps ranges in insertion order; getRanges hands out the live list itself.
 */
package app.range;

import java.util.ArrayList;

public class RangeList {
	private final ArrayList<Range> ranges = new ArrayList<>();

	public void add(Range range) {
		ranges.add(range);
	}

	public ArrayList<Range> getRanges() {
		return ranges;
	}
}
