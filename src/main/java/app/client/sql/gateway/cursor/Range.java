/*
 * A Range holds a column index, a parent index and two Bound objects, which stay fixed. Each Bound
 * keeps a BoundType, an open flag and a Value. The type, the open flag and the raw value can all
 * be changed in place.
 */
package app.client.sql.gateway.cursor;

/** A range on one cursor column; parentIdx counts from 1 and names the range this one is paired with. */
public class Range {
	public static class Value {
		private Object raw;

		public Value(Object raw) {
			this.raw = raw;
		}

		public Object raw() {
			return raw;
		}

		public boolean isEmpty() {
			// Null or text that is blank after trim counts as empty. For example, "  " is empty,
			// but 0 is not, since its text is "0".
			return raw == null || raw.toString().trim().isEmpty();
		}

		public void set(Object raw) {
			this.raw = raw;
		}
	}

	public static class Bound {
		private BoundType type;
		/**
		 * Starts false until setOpen is called.
		 */
		private boolean open;
		private final Value value;

		public Bound(BoundType type, Object raw) {
			this.type = type;
			this.value = new Value(raw);
		}

		public BoundType type() {
			return type;
		}

		public void setType(BoundType type) {
			this.type = type;
		}

		public boolean isOpen() {
			return open;
		}

		public void setOpen(boolean open) {
			this.open = open;
		}

		public Value value() {
			return value;
		}
	}

	private final int columnIdx;
	private final int parentIdx;
	private final Bound low;
	private final Bound high;

	public Range(int columnIdx, int parentIdx, Bound low, Bound high) {
		this.columnIdx = columnIdx;
		this.parentIdx = parentIdx;
		this.low = low;
		this.high = high;
	}

	public int columnIdx() {
		return columnIdx;
	}

	public int parentIdx() {
		return parentIdx;
	}

	public Bound low() {
		return low;
	}

	public Bound high() {
		return high;
	}
}
