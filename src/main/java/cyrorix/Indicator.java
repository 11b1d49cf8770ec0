package cyrorix;

/** A table's indicator entry: present when rows are positioned by key segments rather than by row id. */
public class Indicator {
	public boolean present;

	public Indicator(boolean present) {
		this.present = present;
	}
}
