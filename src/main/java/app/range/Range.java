package app.range;

// One range of a node's filter: the values from and to (either may be empty, meaning open).
public class Range {
	private final String from;
	private final String to;

	public Range(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
