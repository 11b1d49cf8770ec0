package engine.core.util;

// Where a control's image file is found (property 487).
public enum ServerMode {
	SERVER(1);

	private final int value;

	ServerMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
