package app.client.sql.gateway.cursor.def;

import java.util.ArrayList;

/** A key: its segments in order. */
public class KeyDef {
	public final ArrayList<KeyPart> parts;

	public KeyDef(ArrayList<KeyPart> parts) {
		this.parts = parts;
	}
}
