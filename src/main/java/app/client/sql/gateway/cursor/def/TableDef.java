/*
 * Keeps a fixed set of flags given at construction; hasFlag tests membership.
 */
package app.client.sql.gateway.cursor.def;

import java.util.EnumSet;

/** A database table, known by its flags. */
public class TableDef {
	public enum Flag {
		BINARY_TABLE_MASK
	}

	private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

	public TableDef(Flag... flags) {
		// A flag passed twice is stored once; passing no flags makes hasFlag false for every flag.
		for (Flag flag : flags)
			this.flags.add(flag);
	}

	public boolean hasFlag(Flag flag) {
		return flags.contains(flag);
	}
}
