/*
 * Checks the code lookups of three enums: each fromCode maps a character or number code to its
 * constant and answers null for a code it does not know.
 */
package app.rtf;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodeEnumsTest {
	@Test
	public void fromCodeFindsEachEnumAndNullForUnknown() {
		assertSame(FieldType.NUMERIC, FieldType.fromCode('N'));
		// A blank character maps to NONE rather than to null, so only an unlisted code such as 'X'
		// gives null.
		assertSame(FieldType.NONE, FieldType.fromCode(' '));
		assertNull(FieldType.fromCode('X'));
		assertSame(LocateMode.NONE, LocateMode.fromCode(0));
		assertSame(LocateMode.FIRST_RECORD, LocateMode.fromCode(3));
		assertNull(LocateMode.fromCode(4));
		assertSame(TransactionMode.PHYSICAL, TransactionMode.fromCode('P'));
		assertSame(TransactionMode.NONE, TransactionMode.fromCode('O'));
		assertNull(TransactionMode.fromCode('X'));
	}
}
