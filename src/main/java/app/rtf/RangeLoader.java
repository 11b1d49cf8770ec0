package app.rtf;

import app.range.Range;
import app.range.RangeList;

public class RangeLoader {

	/**
	 * Reads the body of a <ranges> tag: ranges separated by ';', each "from,to" (a range without a
	 * comma has the same from and to).
	 */
	public static void load(String body, RangeList list) {
		if (body == null)
			return;
		for (String entry : body.split(";")) {
			if (entry.trim().length() == 0)
				continue;
			int comma = entry.indexOf(',');
			if (comma == -1)
				list.add(new Range(entry.trim(), entry.trim()));
			else
				list.add(new Range(entry.substring(0, comma).trim(), entry.substring(comma + 1).trim()));
		}
	}
}
