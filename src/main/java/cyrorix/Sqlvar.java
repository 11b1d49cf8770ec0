package cyrorix;

/** One entry of the descriptor area: how a value is bound, and the value. */
public class Sqlvar {
	public String name;
	public SqlType sqlType;
	public TypeAffinity affinity;
	public DateMode dateMode;
	public Object value;
	public int width;
	public int indicator;
	public int keyRefIdx;
	public int posIdx;
	public boolean nullable;
	public boolean fixed;

	/** Clears the description and the value. */
	public void reset() {
		name = null;
		sqlType = null;
		affinity = null;
		dateMode = null;
		value = null;
		width = indicator = keyRefIdx = posIdx = 0;
		nullable = fixed = false;
	}
}
