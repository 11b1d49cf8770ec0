/*
 * Maps a database cursor's columns, key segments, row ids and range bounds onto a named list of
 * Sqlvar slots, and copies fetched slot values and null flags back into the cursor. allocate must
 * run first: it takes the gateway's next name counter value and fills sqlvars with fresh slots.
 * output and currOutput describe fetch slots. input, update, range and fromDbpos bind values going
 * down. toBuffer and indicatorsToBuffer copy results back up, and free clears the list. Every
 * method walks a running index through sqlvars in a fixed order of columns, then keys, then row id
 * or position fields, so callers must keep that order consistent and allocate enough elements.
 * Per-cursor data comes from the gateway's layouts and indicators maps.
 */
package cyrorix;

import app.client.sql.gateway.cursor.Cursor;
import app.client.sql.gateway.cursor.CursorKind;
import app.client.sql.gateway.cursor.DbPos;
import app.client.sql.gateway.cursor.Range;
import app.client.sql.gateway.cursor.BoundType;
import app.client.sql.gateway.cursor.def.BlobValue;
import app.client.sql.gateway.cursor.def.ColumnDef;
import app.client.sql.gateway.cursor.def.KeyDef;
import app.client.sql.gateway.cursor.def.KeyPart;
import app.client.sql.gateway.cursor.def.TableDef;
import app.rtf.FieldType;
import app.rtf.Logger;
import app.rtf.RtfType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The only state kept between calls is the name, the two counts, the slot list and the gateway
 * reference. Every other working value is a local rebuilt on each call, and per-cursor data is
 * looked up afresh from the gateway's maps each time.
 */
public class Cyrorix {
    /**
     * The gateway supplies the name counter, the per-cursor layouts, the per-table indicators and
     * all conversion, packing and binding helpers used throughout the class.
     */
    public Cyrorix (Gateway gwInner) {
        gateway = gwInner;
    }

    // Class fields
    public String cyrorixName;
    /**
     * Set by allocate to the requested element count. free only logs it and does not reset it.
     */
    public int elementCount;
    /**
     * Receives the same count as elementCount in allocate. Nothing in this class reads it.
     */
    public int allocCount;

    /// Class sqlvars
    public ArrayList<Sqlvar> sqlvars;

    ///Link to Gateway object
    public Gateway gateway;

    ///CYRORIX allocate
    public void allocate(int numElement) {
        // Each allocation takes the gateway's next counter value. A counter of 7 gives "CYRORIX7"
        // and leaves 8 for the next allocation.
        cyrorixName = String.format("CYRORIX%1$s", gateway.nameCounter);
        gateway.nameCounter++;
        Logger.getInstance().log("SQL3CyrorixAlloc(): >>>>> number of elements = %1$s", numElement);

        elementCount = numElement;
        allocCount = numElement;

        // The list gets capacity numElement and is filled with that many new Sqlvar objects, so
        // later get(idx) calls succeed for any idx below numElement. Allocating zero elements
        // leaves an empty list, and free then reports nothing to free.
        sqlvars = new ArrayList<Sqlvar>(numElement);
        for (int i = 0; i < numElement; i++) {
            sqlvars.add((new Sqlvar()));
        }

        Logger.getInstance().log("SQL3CyrorixAlloc(): <<<<< name - %1$s", cyrorixName);
    }

    ///CYRORIX OUTPUT
    public void output(Cursor crsr) {
        // Describes fetch slots for a cursor in this order: one binding per column; then, for a
        // table whose indicator is present, the key columns the gateway does not skip; then either
        // a row id slot or the position key fields. idx walks sqlvars in that same order, so
        // sqlvars must hold at least as many elements as slots produced, or get throws
        // IndexOutOfBoundsException. A single Binding is reused. convert may replace it through
        // the Ref, and any field a later step does not assign keeps its earlier value.
        TableDef localTableDef = crsr.definition().table;
        Layout layout = gateway.layouts.get(crsr);
        // The Ref only holds the lookup result. When the table has no entry in gateway.indicators
        // the value is null, and the key, row id and position steps after the column loop are all
        // skipped.
        com.magic.java.elemnts.Ref<Indicator> indicator = new com.magic.java.elemnts.Ref<Indicator>(null);
        indicator.value = gateway.indicators.get(localTableDef);

        Logger.getInstance().log("SQL3CyrorixOutput(): >>>>> # of fields = %1$s, cyrorix - %2$s", crsr.definition().columns().size(), cyrorixName);

        int idx = 0;
        Binding binding = new Binding();
        for (int i = 0; i < crsr.definition().columns().size(); i++) {
            ColumnDef gatewayFieldDef = crsr.definition().columns().get(i);

            // fill the variable information
            String tempStr = gatewayFieldDef.name();
            // name to 255 chararcter limitations!
            if (tempStr.length() > 255) {
                // A 300 character name keeps characters 0 to 254. Any name of 255 characters or
                // fewer is used as it is.
                binding.name = tempStr.substring(0, 255);
                Logger.getInstance().log("SQL3CyrorixOutput(): field name is too long, name trancated");
            } else binding.name = tempStr;
            // Column i takes sqlvar i here, because idx starts at 0 and rises once per column.
            // Every later step in this method continues from idx equal to the column count.
            binding.sqlvar = sqlvars.get(idx++);
            binding.column = gatewayFieldDef;
            binding.cursor = crsr;
            binding.table = crsr.definition().table;
            binding.hasIndicator = gatewayFieldDef.hasIndicator();
            binding.rtfType = gatewayFieldDef.rtfType();
            binding.precision = gatewayFieldDef.precision();
            binding.decimals = gatewayFieldDef.decimals();

            // Date strings get a fixed length of 8 whatever the column length is. They bypass the
            // BINARY blob check and the terminator adjustments in the else branch.
            if (gatewayFieldDef.rtfType() == RtfType.DATE_STRING) {
                binding.length = 8;
            } else {

                // A blob whose type is not BINARY is made nullable before its length is taken. The
                // isBlob check after the offset then marks every blob nullable, binary ones
                // included.
                if ((gatewayFieldDef.isBlob()) && (!gateway.isType(gatewayFieldDef, "BINARY"))) {
                    binding.sqlvar.nullable = true;
                }
                binding.length = gatewayFieldDef.length();

                // Zero-terminated alpha strings drop one terminator byte, so a column length of 11
                // binds 10. A wide unicode zero string drops two bytes, so 22 binds 20. A unicode
                // zero string that is not wide keeps its full length in this loop.
                if (gatewayFieldDef.rtfType() == RtfType.ALPHA_ZSTRING) {
                    binding.length--;
                }
                if ((gatewayFieldDef.isWide()) && (gatewayFieldDef.rtfType() == RtfType.UNICODE_ZSTRING)) {
                    binding.length -= 2;
                }
            }
            // The offset is read at the same index as the column, so layout.offsets needs an entry
            // for every column of the cursor.
            binding.offset = layout.offsets.get(i).intValue();
            // Key references resolve to a column index. A time string gets -2. Any other
            // referencing column gets the position of the column whose id equals keyRef, and a
            // column with keyRef 0 gets -1. With column ids 4, 7 and 9 and keyRef 9, the search
            // stops at 2. With no match it ends at the column count.
            if (gatewayFieldDef.keyRef() != 0) {
                if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) {
                    binding.refIdx = -2;
                } else {
                    int l = 0;
                    for (l = 0; ((l < crsr.definition().columns().size())
                            && (crsr.definition().columns().get(l).id() != gatewayFieldDef.keyRef()));
                         l++) ;
                    binding.refIdx = l;
                }
            } else {
                binding.refIdx = -1;
            }
            // Runs after the type-specific length handling, so every blob slot is nullable
            // whatever the BINARY check above decided.
            if (gatewayFieldDef.isBlob()) {
                binding.sqlvar.nullable = true;
            }
            Logger.getInstance().log("SQL3CyrorixOutput(): using sqlvar[%1$s] for db_crsr field %2$s length %3$s", i, binding.name, binding.length);
            // convert receives the binding through a Ref with all three flags false, as currOutput
            // also does. input and update pass true for all three. Whatever Binding convert leaves
            // in the Ref is reused for the next column.
            com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(binding);
            // convert_in_binding
            gateway.convert(bndwrapped, false, false, false);
            binding = bndwrapped.value;
        }

        // Extra key slots are added only when the cursor has a key definition and the table's
        // indicator exists and is present. Each key part the gateway does not skip takes the next
        // sqlvar after the column slots. offset is never assigned in this loop, so each extra
        // binding keeps the offset left by the previous binding.
        if (crsr.definition().keys != null) {
            if (indicator.value != null) {
                if (indicator.value.present) {
                    KeyDef keyDef = crsr.definition().keys;
                    for (int i = 0; i < keyDef.parts.size(); i++) {
                        KeyPart keypart = keyDef.parts.get(i);
                        ColumnDef gatewayFieldDef = keypart.column();

                        // Add this field unless the gateway skips it for this cursor
                        if (gateway.isSkipped(crsr, gatewayFieldDef)) {
                        } else {
                            binding.name = gatewayFieldDef.name();
                            binding.rtfType = gatewayFieldDef.rtfType();
                            binding.precision = gatewayFieldDef.precision();
                            binding.decimals = gatewayFieldDef.decimals();
                            Logger.getInstance().log("SQL3CyrorixOutput(): using sqlvar[%d] for extra field", idx);

                            binding.sqlvar = sqlvars.get(idx++);
                            binding.column = gatewayFieldDef;
                            binding.cursor = crsr;
                            binding.table = crsr.definition().table;
                            binding.hasIndicator = gatewayFieldDef.hasIndicator();
                            // Unlike the column loop, a unicode zero string here drops two bytes
                            // whether or not it is wide. Date strings are not forced to length 8
                            // in this loop.
                            binding.length = gatewayFieldDef.length();
                            if (gatewayFieldDef.rtfType() == RtfType.ALPHA_ZSTRING) {
                                binding.length--;
                            }
                            if (gatewayFieldDef.rtfType() == RtfType.UNICODE_ZSTRING) {
                                binding.length -= 2;
                            }
                            if (gatewayFieldDef.keyRef() != 0) {
                                if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING)
                                    binding.refIdx = -2;
                                else {
                                    int l = 0;
                                    for (l = 0;
                                         ((l < crsr.definition().columns().size()) && (crsr.definition().columns().get(l).id() != gatewayFieldDef.keyRef()));
                                         l++) ;
                                    binding.refIdx = l;
                                }
                            } else {
                                binding.refIdx = -1;
                            }

                            com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(binding);
                            // convert_in_binding
                            gateway.convert(bndwrapped, false, false, false);
                            binding = bndwrapped.value;

                        }
                    }
                }
            }
        }
        // An indicator that exists but is not present gives one extra slot for the row id: a
        // 4-byte, integer-affinity ROWID slot named rowid, set not nullable. A present indicator
        // binds the position key fields instead. A missing indicator does neither.
        if (indicator.value != null) {
            if (!(indicator.value.present)) {
                Logger.getInstance().log("SQL3CyrorixOutput(): using sqlvar[%1$s] for TID", idx);

                binding.sqlvar = sqlvars.get(idx++);
                binding.name = "rowid";
                binding.rtfType = RtfType.fromCode(0);
                binding.precision = 0;
                binding.decimals = 0;
                binding.cursor = crsr;
                binding.table = crsr.definition().table;
                binding.hasIndicator = false;
                binding.length = 4;
                binding.refIdx = -1;
                // A cursor that is part of an outer cursor reads the row id offset from
                // layout.offsets at the row id slot's own index, which is idx - 1 after the
                // increment. Other cursors use the gateway's default index. With 5 columns and no
                // extra keys, the slot is 5 and offsets[5] is read.
                if (crsr.kind() == CursorKind.PART_OF_OUTER) {
                    binding.offset = layout.offsets.get(idx - 1).intValue();
                } else {
                    binding.offset = gateway.defaultIndex;
                }
                binding.sqlvar.sqlType = SqlType.SQL3TYPE_ROWID;
                binding.sqlvar.nullable = false;
                binding.sqlvar.name = "SQL3TYPE_ROWID";
                binding.sqlvar.affinity = TypeAffinity.TYPE_AFFINITY_INTEGER;
                com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(binding);
                gateway.convert(bndwrapped, false, false, false);
                binding = bndwrapped.value;

            } else {
                //already the Indexes should be present from the Layout
                if (layout.dbPosIdx == null)
                    gateway.fillIndicators(crsr);

                // The position keys come from the layout, not from the cursor definition used for
                // the extra key fields above. dbPosIdx is read at the same index as each part, so
                // it must hold one entry per layout key part.
                KeyDef keyDef = layout.keys;
                for (int i = 0; i < keyDef.parts.size(); i++) {
                    KeyPart keypart = keyDef.parts.get(i);
                    // Only parts whose position index is at or beyond the column count get a slot.
                    // Parts whose index falls inside the column list are skipped here.
                    if (layout.dbPosIdx.get(i).intValue() >= crsr.definition().columns().size()) {
                        ColumnDef gatewayFieldDef = keypart.column();
                        binding.name = gatewayFieldDef.name();
                        Logger.getInstance().log("SQL3CyrorixOutput(): using sqlvar[%1$s] for dbpos field", idx);

                        binding.rtfType = gatewayFieldDef.rtfType();
                        binding.precision = gatewayFieldDef.precision();
                        binding.decimals = gatewayFieldDef.decimals();
                        binding.sqlvar = sqlvars.get(idx++);
                        binding.column = gatewayFieldDef;
                        binding.cursor = crsr;
                        binding.table = crsr.definition().table;
                        binding.hasIndicator = gatewayFieldDef.hasIndicator();
                        binding.length = gatewayFieldDef.length();
                        if (gatewayFieldDef.rtfType() == RtfType.ALPHA_ZSTRING) {
                            binding.length--;
                        }
                        if (gatewayFieldDef.rtfType() == RtfType.UNICODE_ZSTRING) {
                            binding.length -= 2;
                        }
                        // In this loop a key-referencing part that is not a time string gets
                        // refIdx equal to idx after the increment, which is the index of the next
                        // slot, rather than a searched column index.
                        if (gatewayFieldDef.keyRef() != 0) {
                            if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING)
                                binding.refIdx = -2;
                            else
                                binding.refIdx = idx;
                        } else {
                            binding.refIdx = -1;
                        }
                        com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(binding);
                        gateway.convert(bndwrapped, false, false, false);
                        binding = bndwrapped.value;

                    }
                }
            }
        }
        Logger.getInstance().log("SQL3CyrorixOutput(): <<<<< idx = %1$s", idx);
    }

    ///CYRORIX to buffer
    public final void toBuffer(Cursor crsr) {
        // Copies fetched values from sqlvar i into cursor value i for each column, so slots must
        // be in plain column order. Dates and times are reshaped into compact text, blobs are
        // wrapped in a BlobValue, booleans become 0 or 1, and other values are copied as they are.
        // The table indicator chooses between two conversion paths: one driven by the sqlvar's
        // database type, and one driven by widths and the column's rtf type. tmpStr and tmpFinal
        // carry over between columns, so a branch that assigns nothing stores the previous
        // column's result.
        com.magic.java.elemnts.Ref<Indicator> indicator = new com.magic.java.elemnts.Ref<Indicator>(null);
        Layout layout = gateway.layouts.get(crsr);

        Logger.getInstance().log("SQL3CyrorixToBuff(): >>>>> : # of fields = %1$s", crsr.definition().columns().size());

        String tmpStr = "";
        Object tmpFinal = "";
        int i = 0;
        for (i = 0; i < crsr.definition().columns().size(); i++) {
            ColumnDef gatewayFieldDef = crsr.definition().columns().get(i);
            // len picks the date shape below: 8 gives an eight-character date, 6 gives a
            // six-character date or time, and any other length stores the text unchanged.
            int len = gatewayFieldDef.size();
            RtfType fieldType = gatewayFieldDef.rtfType();

            if (fieldType == RtfType.ALPHA_ZSTRING) {
                len -= 1;// its a null terminated field - the nul is not part of output
            }
            if (fieldType == RtfType.UNICODE_ZSTRING) {
                len -= 2;// its a null terminated field - the nul is not part of output
            }

            // The same table indicator is fetched for every column. When it exists, the
            // database-type path runs; when it is null, the width path runs.
            indicator.value = gateway.indicators.get(crsr.definition().table);
            if (indicator.value != null) {
                // Date and time fields with different length will be converted here
                if (((gatewayFieldDef.rtfType() == RtfType.DATE_STRING) || (gatewayFieldDef.rtfType() == RtfType.TIME_STRING))
                        && ((sqlvars.get(i).sqlType == SqlType.SQL3TYPE_DBTIMESTAMP)
                        || (sqlvars.get(i).sqlType == SqlType.SQL3TYPE_DBDATE)
                        || (sqlvars.get(i).sqlType == SqlType.SQL3TYPE_DBTIME))) {
                    // The substrings expect timestamp text with the year at 0, month at 5, day at
                    // 8, hour at 11, minute at 14 and second at 17. Length 8 joins characters 0-3,
                    // 5-6 and 8-9 into YYYYMMDD. Length 6 joins 11-12, 14-15 and 17-18 into hhmmss
                    // for a time, or 2-3, 5-6 and 8-9 into YYMMDD for a date. Any other length
                    // stores the whole text.
                    if (sqlvars.get(i).sqlType == SqlType.SQL3TYPE_DBTIMESTAMP) {
                        tmpStr = (String) sqlvars.get(i).value;

                        if (len == 8) {
                            // convert to the order YYYYMMDD
                            tmpFinal = String.format("%1$s%2$s%3$s", tmpStr.substring(0, 4), tmpStr.substring(5, 7), tmpStr.substring(8, 10));

                            Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora date - %1$s", tmpFinal);

                        } else if (len == 6) {
                            if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) {
                                tmpFinal = String.format("%1$s%2$s%3$s", tmpStr.substring(11, 13), tmpStr.substring(14, 16), tmpStr.substring(17, 19));

                                Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora time - %1$s", tmpFinal);
                            } else {
                                // YYYYMMDD => YYMMDD
                                tmpFinal = String.format("%1$s%2$s%3$s", tmpStr.substring(2, 4), tmpStr.substring(5, 7), tmpStr.substring(8, 10));

                                Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora date - %1$s", tmpFinal);
                            }
                        } else {
                            tmpFinal = tmpStr;

                            Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora char - %1$s", tmpFinal);
                        }
                    } else if (sqlvars.get(i).sqlType == SqlType.SQL3TYPE_DBDATE) {
                        // DBDATE values go through the gateway's date converter first, with the
                        // current tmpStr as the output seed. For length 8 every dash is removed,
                        // so YYYY-MM-DD becomes YYYYMMDD. For length 6, an indicator of 1 stores
                        // an empty string; otherwise YY, MM and DD are picked as for timestamps.
                        // Other lengths leave tmpFinal as the previous column left it.
                        com.magic.java.elemnts.Ref<String> output = new com.magic.java.elemnts.Ref<String>(tmpStr);
                        gateway.dateConverter.convert(sqlvars.get(i).value, output, tmpStr.length(), sqlvars.get(i).width, null);

                        tmpStr = output.value;
                        if (len == 8) {
                            // A negative limit keeps empty pieces from leading, trailing or
                            // doubled dashes. They add nothing when the pieces are joined back.
                            String[] tmpDate = tmpStr.split("[-]", -1);
                            StringBuilder sb = new StringBuilder();
                            // YYYYMMDD
                            for (int k = 0; k < tmpDate.length; k++)
                                sb.append(tmpDate[k]);

                            tmpFinal = sb.toString();
                            Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora date - %1$s", tmpFinal);

                        } else if (len == 6) {
                            if (sqlvars.get(i).indicator == 1) {
                                tmpFinal = "";
                            } else {
                                // YYYYMMDD => YYMMDD
                                tmpFinal = String.format("%1$s%2$s%3$s", tmpStr.substring(2, 4), tmpStr.substring(5, 7), tmpStr.substring(8, 10));
                            }
                            Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora date - %1$s", tmpFinal);
                        }
                    } else if (sqlvars.get(i).sqlType == SqlType.SQL3TYPE_DBTIME) {
                        // The previous tmpFinal is passed in as a String together with len, and
                        // the gateway's result replaces it.
                        tmpFinal = gateway.convertTime((String) sqlvars.get(i).value, (String) tmpFinal, len);
                    }
                } // end DATE|TIME

                // Encapsulate the Blob into the BlobValue object
                else if (gatewayFieldDef.isBlob()) {
                    // tmpFinal is the BlobValue itself, so data and size assigned after this line
                    // still reach the cursor. size is assigned only when the indicator is 0. A
                    // byte array counts its bytes, a wide string counts two bytes per character
                    // (abc gives 6), and any other string counts its characters.
                    BlobValue blobValue = new BlobValue();
                    tmpFinal = blobValue;
                    blobValue.data = sqlvars.get(i).value;
                    // blob size
                    if (sqlvars.get(i).indicator == 0) {
                        if (sqlvars.get(i).sqlType == SqlType.SQL3TYPE_BYTES)
                            blobValue.size = ((byte[])(sqlvars.get(i).value)).length;
                        else if (sqlvars.get(i).sqlType == SqlType.SQL3TYPE_WSTR)
                            blobValue.size = (((String) sqlvars.get(i).value).length())*2;
                        else
                            blobValue.size = ((String) sqlvars.get(i).value).length();
                    }
                    Logger.getInstance().log("SQL3CyrorixToBuff(): copying 4 bytes contains the image length");
                } else {
                    // bool conversion
                    if (sqlvars.get(i).sqlType == SqlType.SQL3TYPE_BOOL) {
                        // The value is read as a Short. 1 stays 1, and every other value,
                        // including -1, becomes 0.
                        if (((Short) sqlvars.get(i).value) == 1) {
                            sqlvars.get(i).value = (short) 1;
                        } else {
                            sqlvars.get(i).value = (short) 0;
                        }
                    }

                    // A REAL column of length 8 is stored as the Double's text, so 2.5 becomes
                    // "2.5". Every other value is stored as the sqlvar object itself.
                    if (gatewayFieldDef.type().contains("REAL") && len == 8) {
                        tmpFinal = ((Double) sqlvars.get(i).value).toString();
                    } else {
                        tmpFinal = sqlvars.get(i).value;
                    }

                    Logger.getInstance().log("SQL3CyrorixToBuff(): copying %1$s bytes NON VARCHAR field to BUFF %2$s", len, i);
                }
            } else {
                // a date stored with width 8 is read into a field of length 6
                if ((sqlvars.get(i).width == 8) && (len == 6) && (gatewayFieldDef.rtfType() != RtfType.UNICODE_ZSTRING) && (gatewayFieldDef.rtfType() != RtfType.TIME_STRING))
                {

                    {
                        // The converter output replaces tmpStr, and characters 2-3, 5-6 and 8-9
                        // are joined, so a YYYY-MM-DD result gives YYMMDD.
                        com.magic.java.elemnts.Ref<String> output = new com.magic.java.elemnts.Ref<String>(tmpStr);
                        gateway.dateConverter.convert(sqlvars.get(i).value, output, tmpStr.length(), sqlvars.get(i).width, null);

                        tmpStr = output.value;
                        // convert to the order YYMMDD needed
                        tmpFinal = String.format("%1$s%2$s%3$s", tmpStr.substring(2, 4), tmpStr.substring(5, 7), tmpStr.substring(8, 10));

                    }
                    Logger.getInstance().log("SQL3CyrorixToBuff(): -1- converted database date - to velmora date - %1$s", tmpFinal);
                } else if ((gatewayFieldDef.rtfType() == RtfType.DATE_STRING) || (gatewayFieldDef.rtfType() == RtfType.TIME_STRING)) {


                    // Dates and times not caught by the width-8 case are reshaped by len. Length 8
                    // joins characters 0-3, 5-6 and 8-9 into YYYYMMDD. Length 6 takes a time's
                    // first six characters in pairs from positions 0, 2 and 4, skipping no
                    // separators, and turns a date into YYMMDD. Other lengths keep the converter
                    // text.
                    com.magic.java.elemnts.Ref<String> output = new com.magic.java.elemnts.Ref<String>(tmpStr);
                    gateway.dateConverter.convert(sqlvars.get(i).value, output, tmpStr.length(), sqlvars.get(i).width, null);

                    tmpStr = output.value;
                    if (len == 8) {
                        // convert to the order YYYYMMDD needed
                        tmpFinal = String.format("%1$s%2$s%3$s", tmpStr.substring(0, 4), tmpStr.substring(5, 7), tmpStr.substring(8, 10));

                        Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora date - %1$s", tmpFinal);

                    } else if (len == 6) {
                        if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) {
                            // change back to order HHMMSS
                            tmpFinal = String.format("%1$s%2$s%3$s", tmpStr.substring(0, 2), tmpStr.substring(2, 4), tmpStr.substring(4, 6));

                            Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora date - %1$s", tmpFinal);
                        } else {
                            // YYYYMMDD => YYMMDD
                            tmpFinal = String.format("%1$s%2$s%3$s", tmpStr.substring(2, 4), tmpStr.substring(5, 7), tmpStr.substring(8, 10));

                            Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora date - %1$s", tmpFinal);
                        }
                    } else {
                        tmpFinal = tmpStr;
                        Logger.getInstance().log("SQL3CyrorixToBuff(): -2- converted database date - to velmora char - %1$s", tmpStr);
                    }
                }

                // blobs keep the previous value here
                else if (!gatewayFieldDef.isBlob()) //NON VARCHAR field copying
                {
                    // bool conversion
                    if (sqlvars.get(i).sqlType == SqlType.SQL3TYPE_BOOL) {
                        // For a NUMERIC field code, -1 maps to 1 and every other value to 0. For
                        // other field codes, 1 stays 1 and every other value, -1 included, becomes
                        // 0.
                        if (gatewayFieldDef.fieldCode() == (char) FieldType.NUMERIC.getCode())
                        {
                            if (((Short) sqlvars.get(i).value) == -1) {
                                sqlvars.get(i).value = (short) 1;
                            } else {
                                sqlvars.get(i).value = (short) 0;
                            }
                        } else {
                            if (((Short) sqlvars.get(i).value) == 1) {
                                sqlvars.get(i).value = (short) 1;
                            } else {
                                sqlvars.get(i).value = (short) 0;
                            }
                        }
                    }
                    tmpFinal = sqlvars.get(i).value;
                    Logger.getInstance().log("SQL3CyrorixToBuff(): copying %1$s bytes NON VARCHAR field to BUFF %2$s", len, i);
                }
            }
            // Each column's result is written at its own index, including when the branch taken
            // left tmpFinal unchanged from the previous column.
            crsr.values().set(i, tmpFinal);
        }
        Logger.getInstance().log("SQL3CyrorixToBuff(): <<<<< idx = %1$s", i);
    }

    ///CYRORIX free
    public int free() {
        // Every path returns 0. A null list or a non-empty list takes the clearing path; with null
        // only the log runs. An empty list, such as after an earlier free or an allocate of zero
        // elements, logs nothing to free. elementCount and cyrorixName keep their values.
        int retCode = 0;
        if((sqlvars == null) || (sqlvars.size() != 0)) {
            Logger.getInstance().log("SQL3CyrorixFree(): >>>>> cyrorix name - %1$s, elements - %2$s", cyrorixName, elementCount);

            if (sqlvars != null) {
                sqlvars.clear();
            }
        }
        else
        {
            retCode = 0;
            Logger.getInstance().log("SQL3CyrorixFree(): >>>>> nothing to free");
            return retCode;
        }
        Logger.getInstance().log("SQL3CyrorixFree(): <<<<< retcode - %1$s", retCode);

        return retCode;
    }

    ///Cyrorix Input
    public void input(Cursor crsr, boolean setOnly) {
        // Binds cursor values going down. Each selected column takes the next sqlvar, except
        // key-referencing time strings, INTEGER PRIMARY KEY columns and TIMESTAMP columns. Skipped
        // and unselected columns take no slot, so slot numbers stay dense while column numbers do
        // not. With setOnly the binding is not rebuilt and only the sqlvar's indicator receives
        // the column offset. The table must have an indicators entry, because its present flag is
        // read after the loop.
        TableDef localTableDef = crsr.definition().table;
        Layout layout = gateway.layouts.get(crsr);
        com.magic.java.elemnts.Ref<Indicator> indicator = new com.magic.java.elemnts.Ref<Indicator>(null);
        indicator.value = gateway.indicators.get(localTableDef);
        Logger.getInstance().log("SQL3CyrorixInput(): >>>>> # of fields = %1$s, cyrorix - %2$s", crsr.definition().columns().size(), cyrorixName);
        Binding bnd = new Binding();

        int idx = 0;
        for (int i = 0; i < crsr.definition().columns().size(); i++) {
            ColumnDef gatewayFieldDef = crsr.definition().columns().get(i);
            if (((gatewayFieldDef.rtfType() == RtfType.TIME_STRING) && (gatewayFieldDef.keyRef() != 0))
                    || (gateway.isType(gatewayFieldDef, "INTEGER PRIMARY KEY")) || (gateway.isType(gatewayFieldDef, "TIMESTAMP"))) {
                //do nothing
            } else // NOT A SIMPLE FIELD
            {
                if (!crsr.definition().selected().get(i)) {
                    continue; // next field
                }
                Sqlvar sqlvar = sqlvars.get(idx++);
                // set the down var
                bnd.sqlvar = sqlvar;
                if (!setOnly) {
                    bnd.name = gatewayFieldDef.name();
                    bnd.column = gatewayFieldDef;
                    bnd.cursor = crsr;
                    bnd.table = crsr.definition().table;
                    bnd.hasIndicator = gatewayFieldDef.hasIndicator();
                    bnd.rtfType = gatewayFieldDef.rtfType();
                    bnd.precision = gatewayFieldDef.precision();
                    bnd.decimals = gatewayFieldDef.decimals();
                    // Date strings bind with length 8. Otherwise zero-terminated strings drop
                    // their terminator: one byte for alpha, two for unicode. A blob binds the size
                    // recorded in its BlobValue, or 0 when the cursor value is null.
                    if (gatewayFieldDef.rtfType() == RtfType.DATE_STRING) {
                        bnd.length = 8;
                    } else {
                        bnd.length = gatewayFieldDef.length();
                        if (gatewayFieldDef.rtfType() == RtfType.ALPHA_ZSTRING) {
                            bnd.length--;
                        }
                        if (gatewayFieldDef.rtfType() == RtfType.UNICODE_ZSTRING) {
                            bnd.length = bnd.length - 2;
                        }

                        if ((bnd.isBlob())) {
                            if (crsr.values().isNull(i) == false) {
                                BlobValue valueOfField = (BlobValue) crsr.values().get(i);
                                bnd.length = valueOfField.size;
                            } else {
                                bnd.length = 0;
                            }
                        }
                    }

                    bnd.offset = layout.offsets.get(i).intValue();

                    bnd.refIdx = -1;
                    Logger.getInstance().log("SQL3CyrorixInput(): using sqlvar[%1$s] for db_crsr field %2$s length %3$s", i, bnd.name, bnd.length);
                    com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(bnd);
                    // All three flags are true here, as in update's blob path. output and
                    // currOutput pass false for all three.
                    gateway.convert(bndwrapped, true, true, true);
                    bnd = bndwrapped.value;

                } else {
                    // Under setOnly the column's layout offset is stored in the sqlvar's indicator
                    // field instead of in a binding. The slot order matches a full bind.
                    sqlvar.indicator = layout.offsets.get(i).intValue();
                }
            }
        }

        // When the indicator is not present, reset() is called on the slot after the last column
        // slot, which becomes the row id slot. With 4 bound columns this is sqlvars[4], and idx
        // ends at 5.
        if (!(indicator.value.present)) {
            Logger.getInstance().log("SQL3CyrorixInput(): using sqlvar[%1$s] for TID", idx);
            sqlvars.get(idx).reset();
            idx++;
        }
        Logger.getInstance().log("SQL3CyrorixInput(): <<<<< idx = %1$s", idx);
    }

    ///Cyrorix update
    public final int update(Cursor crsr, int[] nullMap, boolean setOnly) {
        // sqlvar temporary structure
        Binding bnd = new Binding();

        // Binds new values for selected columns into consecutive sqlvars, skipping null columns
        // that have an indicator and INTEGER PRIMARY KEY columns. Dates and times that need
        // packing are converted and packed into text, blobs bind their data array, and other
        // fields go through bindValue with their slot index. The layout's cyrorix then appends the
        // position key fields from the next free slot, with its setOnly argument false and its
        // flag set to this call's setOnly. Every path returns 0; the slot count is only logged.
        TableDef localTableDef = crsr.definition().table;
        Layout layout = gateway.layouts.get(crsr);
        Logger.getInstance().log("SQL3CyrorixUpdate(): >>>>>");

        String buffer = null;
        // index of the column a date field refers to; kept between fields
        int refIdx = 0;
        int idx = 0;
        // Starts true once per call and is only ever cleared. The first flagged numeric field
        // containing a non-zero character therefore clears it for all later fields in the same
        // call.
        boolean overflow = true;
        boolean needOuput = false;
        for (int i = 0; i < crsr.definition().columns().size(); i++) {
            ColumnDef gatewayFieldDef = crsr.definition().columns().get(i);

            //Skipped fields
            if (!crsr.definition().selected().get(i)) {
                continue; // skip the field
            }
            if (((gatewayFieldDef.hasIndicator()) && (crsr.values().isNull(i))) || (gateway.isType(gatewayFieldDef, "INTEGER PRIMARY KEY"))) {
                continue; // skip the field
            }
            // end skipped fields
            // field copying
            {
                // Packing is chosen for a date string in any date mode except DATE_TO_SQLCHAR, and
                // for a time string in DATE_TO_DATE mode. All other fields, including dates in
                // DATE_TO_SQLCHAR mode, go through bindValue.
                needOuput = ((gatewayFieldDef.rtfType() == RtfType.DATE_STRING) && (gateway.dateMode(localTableDef, gatewayFieldDef) != DateMode.DATE_TO_SQLCHAR))
                        || ((gatewayFieldDef.rtfType() == RtfType.TIME_STRING) && (gateway.dateMode(localTableDef, gatewayFieldDef) == DateMode.DATE_TO_DATE));

                Sqlvar sqlvar = sqlvars.get(idx++);
                bnd.sqlvar = sqlvar;

                // Only a full bind rebuilds the name, length, numeric format, type and offset.
                // Table, column, value and refIdx are refreshed in both modes.
                if (!setOnly) {
                    String sqlvarName = gatewayFieldDef.name();
                    Logger.getInstance().log("SQL3CyrorixUpdate(): using sqlvar[%1$s] for %2$s", idx, sqlvarName);
                    bnd.name = sqlvarName;
                    // Only zero-terminated alpha strings drop a terminator byte here. Unicode zero
                    // strings keep their full length in this method.
                    bnd.length = gatewayFieldDef.length();
                    if (gatewayFieldDef.rtfType() == RtfType.ALPHA_ZSTRING) {
                        bnd.length--;
                    }
                    bnd.cursor = crsr;
                    bnd.precision = gatewayFieldDef.precision();
                    bnd.decimals = gatewayFieldDef.decimals();
                    bnd.hasIndicator = gatewayFieldDef.hasIndicator();
                    bnd.rtfType = gatewayFieldDef.rtfType();
                    bnd.offset = layout.offsets.get(i).intValue();
                } else {
                    // the offset is kept in the indicator
                    sqlvar.indicator = layout.offsets.get(i).intValue();
                }
                bnd.table = crsr.definition().table;
                bnd.column = gatewayFieldDef;
                bnd.value = crsr.values().get(i);
                bnd.refIdx = -1;  // no keyRef

                // A non-null blob binds its BlobValue size as length, and its data array as the
                // value. A null blob reaches this point only when its column has no indicator, and
                // it then takes the simple field path.
                if ((gatewayFieldDef.isBlob()) && (crsr.values().isNull(i) == false)) {
                    BlobValue blobValue = (BlobValue) crsr.values().get(i);
                    bnd.length = blobValue.size;
                    if (!setOnly) {
                        com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(bnd);
                        gateway.convert(bndwrapped, true, true, true);
                        bnd = bndwrapped.value;
                    }
                    // The data array is assigned after convert, so it is what the slot finally
                    // holds in both modes.
                    bnd.sqlvar.value = blobValue.data;

                } else // normal simple field NOT BLOB
                {
                    // For a key-referencing date, the refIdx variable becomes the index of the
                    // column whose id equals keyRef, or the column count when none matches. Other
                    // key-referencing fields bind -2 and leave the variable unchanged, so packPair
                    // below reads the column found for the last date field, or column 0 if none
                    // came earlier in the call.
                    if (gatewayFieldDef.keyRef() != 0) {
                        if (gatewayFieldDef.rtfType() == RtfType.DATE_STRING) {
                            for (refIdx = 0; ((refIdx < crsr.definition().columns().size())
                                    && (crsr.definition().columns().get(refIdx).id() != gatewayFieldDef.keyRef()));
                                 refIdx++) ;
                            bnd.refIdx = refIdx;
                        } else {
                            bnd.refIdx = -2;
                        }
                    }
                    // On the packing path, a key-referencing field packs its value with the
                    // referenced column's value at the column length. A time string packs the time
                    // alone. A date packs the date at the column length. Both values must be
                    // Strings. The packed text becomes the slot value, and buffer carries it into
                    // the next packing call.
                    if (needOuput) {
                        if (!setOnly) {
                            com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(bnd);
                            gateway.convert(bndwrapped, true, true, false);
                            bnd = bndwrapped.value;
                        }
                        if (gatewayFieldDef.keyRef() != 0) {
                            com.magic.java.elemnts.Ref<String> bufferString = new com.magic.java.elemnts.Ref<String>(buffer);
                            gateway.packPair((String) bnd.value, (String) crsr.values().get(refIdx), bufferString, gatewayFieldDef.length());
                            buffer = bufferString.value;

                        } else if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) {
                            com.magic.java.elemnts.Ref<String> bufferString = new com.magic.java.elemnts.Ref<String>(buffer);
                            gateway.packTime((String) bnd.value, bufferString);
                            buffer = bufferString.value;
                        } else {
                            com.magic.java.elemnts.Ref<String> bufferString = new com.magic.java.elemnts.Ref<String>(buffer);
                            gateway.packDate((String) bnd.value, bufferString, gatewayFieldDef.length());
                            buffer = bufferString.value;
                        }
                        bnd.sqlvar.value = buffer;
                    } else {
                        // The slot index passed is idx - 1, the slot just taken, together with the
                        // setOnly flag.
                        gateway.bindValue(bnd.sqlvar, bnd, idx - 1, setOnly, 3);
                        // For fields flagged 'Y' that bind as NUMERIC or DECIMAL, the trimmed text
                        // is scanned. If no character other than '0' has been seen in the call so
                        // far, gateway.lastError is set. " 000 " trims to "000" and sets the
                        // error, and an empty string sets it too.
                        if (gatewayFieldDef.fieldFlag() == 'Y') {
                            if ((bnd.sqlvar.sqlType == SqlType.SQL3TYPE_NUMERIC) || (bnd.sqlvar.sqlType == SqlType.SQL3TYPE_DECIMAL)) {
                                String numericField = (String) bnd.value;
                                numericField = numericField.trim();
                                for (int iter = 0; iter < numericField.length(); iter++) {
                                    if (numericField.charAt(iter) != '0') {
                                        overflow = false;
                                    }
                                }
                                if (overflow) {
                                    gateway.lastError = "SQL3 Gateway: An Arithmetic Overflow Occured in UPDATE operation.";
                                }
                            }
                        }
                    }
                }
            }
            // end field copying
        }
        // end foreach field

        idx += layout.cyrorix.fromDbpos(crsr, idx, crsr.definition().bytes(), false, setOnly);
        // set # of found sqlvars
        Logger.getInstance().log("SQL3CyrorixUpdate(): <<<<< sqlvars = %1$s", idx);
        return 0;
    }

    ///Cyrorix to indicatorBuffer
    public final void indicatorsToBuffer(Cursor crsr, boolean setOnly) {
        // Copies null flags from sqlvars into cursor values by column index, so sqlvar i must
        // belong to column i. Only columns with an indicator can become null: under setOnly an
        // indicator of 1 marks null, otherwise -1 does. A null blob also gets its BlobValue size
        // set to 0, which needs the cursor value to already hold a BlobValue. Columns without an
        // indicator are marked not null.
        ColumnDef gatewayFieldDef = null;
        int i = 0;
        Logger.getInstance().log("SQL3SqlindToBuff(): >>>>> # of fields = %1$s", crsr.definition().columns().size());

        for (i = 0; i < crsr.definition().columns().size(); i++) {
            gatewayFieldDef = crsr.definition().columns().get(i);
            if (gatewayFieldDef.hasIndicator()) {
                if ((setOnly && sqlvars.get(i).indicator == 1)
                        || (!setOnly && sqlvars.get(i).indicator == -1)) {
                    crsr.values().setNull(i, true);
                    Logger.getInstance().log("SQL3SqlindToBuff(): crsr_idx %1$s is null", i);
                    // fix possible blob sizes
                    if (gatewayFieldDef.isBlob()) {
                        ((BlobValue) crsr.values().get(i)).size = 0;
                    }
                    Logger.getInstance().log("SQL3SqlindToBuff(): blob size set to zero");
                } else {
                    crsr.values().setNull(i, false);
                }
            } else {
                crsr.values().setNull(i, false);
            }
        }
        Logger.getInstance().log("SQL3SqlindToBuff(): <<<<< fld_idx = %1$s", crsr.indexOf(gatewayFieldDef));
    }

    ///CYRORIX range
    public final int rangeAll(Cursor crsr, Layout layout, boolean setOnly) {
        // A join cursor whose layout has joined fields binds in two passes: pass 1 for fields with
        // a non-zero join flag and pass 2 for the rest. It returns the two position counts added
        // together. Otherwise pass 0 binds every range in one call. range starts its slot index at
        // 0 on each call, so both passes write from slot 0.
        if ((crsr.kind() == CursorKind.JOIN) && (layout.hasJoin)) {
            return range(crsr, 1, setOnly) + range(crsr, 2, setOnly);
        } else {
            return range(crsr, 0, setOnly);
        }
    }

    ///range(cursor, pass, setOnly)
    public final int range(Cursor crsr, int pass, boolean setOnly) {
        // Binds the bounds of each range that passes the combination and join filters into
        // consecutive sqlvars, and returns a position count. combined classifies each range: 1 for
        // a plain column, 2 for a key-referencing non-date column, 3 for a key-referencing date
        // column. Dates and times that need packing are packed into dateNumber and dateNumberHigh.
        // The gateway then picks a range mode, and the mode decides which values are bound and how
        // far position moves. Packed texts, rangeLast, needRange and timeFieldOnly all carry over
        // from one range to the next.
        TableDef localTableDef = crsr.definition().table;
        // outl_idx - the sqlvar the next range value is bound to
        int outl_idx = 0;
        // packed low value, packed high value and the swapped high value
        String dateNumber = "";
        String dateNumberHigh = "";
        String buffer = null;
        boolean needRange = false;

        Range rangeActual = null;
        Range rangeLast = null;

        // position
        int position = 0;
        // Starts at 0xFF, which matches no mode case, and changes only for combined 3 ranges.
        char selectedRangeR = (char) 0xFF;

        boolean needOuputR = false;
        int combined = 0;
        boolean timeFieldOnly = false;
        Binding bnd_down = new Binding();

        // run over the ranges
        ArrayList<Range> ranges = crsr.ranges();
        Logger.getInstance().log("SQL3CyrorixRange(): >>>>>");
        Layout layout = gateway.layouts.get(crsr);
        for (int i = 0; i < crsr.ranges().size(); i++) {
            boolean needCompatibility = false;
            combined = 0;
            rangeActual = ranges.get(i);
            ColumnDef gatewayFieldDef = crsr.definition().columns().get(rangeActual.columnIdx());
            if (gatewayFieldDef.keyRef() != 0) {
                if (gatewayFieldDef.rtfType() == RtfType.DATE_STRING) {
                    // parentIdx counts from 1, so the parent is ranges[parentIdx - 1], and
                    // rangeLast keeps it for later ranges. Compaction needs this range's low to be
                    // a closed RANGE_MIN_MAX. The parent must have a RANGE_PARAM bound with a
                    // closed low and an open high. Both of this range's bounds then switch to
                    // RANGE_PARAM, and needRange makes them switch back to RANGE_MIN_MAX after the
                    // mode is chosen.
                    if (rangeActual.parentIdx() > 0) // compitable date time
                    {
                        rangeLast = ranges.get(rangeActual.parentIdx() - 1);
                        if ((rangeActual.low().type() != BoundType.RANGE_MIN_MAX) || (rangeActual.low().isOpen())) {
                            // not from 0 to infinity, cannot compact
                        } else if ((rangeLast.low().type() == BoundType.RANGE_PARAM) || (rangeLast.high().type() == BoundType.RANGE_PARAM)) {
                            // its date range, and the last one is in the parent
                            if ((rangeLast.low().isOpen()) || (!rangeLast.high().isOpen())) {
                            } else {
                                rangeActual.low().setType(BoundType.RANGE_PARAM);
                                rangeActual.high().setType(BoundType.RANGE_PARAM);
                                needRange = true;
                            }
                        }
                    }
                    // Every key-referencing date becomes combined 3, whether or not it was
                    // compacted.
                    combined = 3;
                } else {
                    //NON DATE
                    if (rangeActual.parentIdx() != 0) // compitable date time
                    {
                        // A key-referencing non-date range with a parent is kept only if it is a
                        // time string and some range on the column whose id equals keyRef has a
                        // NO_VAL or PARAM bound. It then counts as combined 2. Any other such
                        // range is skipped with no slot and no change to position.
                        if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) {
                            needCompatibility = false;

                            // run over the other ranges to find a corresponding range
                            for (int k = 0; k < crsr.ranges().size(); k++) {
                                Range rangeParent = ranges.get(k);
                                {
                                    if (crsr.definition().columns().get(rangeParent.columnIdx()).id() != gatewayFieldDef.keyRef()) {
                                    } else if (((rangeParent.low().type() == BoundType.RANGE_NO_VAL)
                                            || (rangeParent.low().type() == BoundType.RANGE_PARAM))
                                            || ((rangeParent.high().type() == BoundType.RANGE_NO_VAL)
                                            || (rangeParent.high().type() == BoundType.RANGE_PARAM))) {
                                        needCompatibility = true;
                                        break;
                                    }
                                }
                            }
                            if (!needCompatibility) {
                                continue;
                            }
                            combined = 2;
                        } else {
                            // second part of a combined range, skipped
                            continue;
                        }
                    } else {
                        // Without a parent, a key-referencing non-date range is combined 2 with no
                        // further check.
                        combined = 2;
                    }
                }
            } else {
                // its a simple field with no range combination
                combined = 1;
            }

            // Range skipping based on id
            if (crsr.kind() == CursorKind.JOIN) {
                // Pass 1 skips fields whose join flag is 0, and pass 2 skips fields whose flag is
                // non-zero, so each field is bound in one of the two passes. When needRange is
                // set, a skipped range first gets its bounds set back to RANGE_MIN_MAX.
                int fldIdx = gateway.fieldIndex(crsr, gatewayFieldDef);
                if ((pass == 1) && (layout.joinFlags.get(fldIdx).intValue() == 0)) {
                    if (needRange) {
                        rangeActual.low().setType(BoundType.RANGE_MIN_MAX);
                        rangeActual.high().setType(BoundType.RANGE_MIN_MAX);
                    }
                    // do nothing, skip the entry
                    continue;
                }
                if ((pass == 2) && (layout.joinFlags.get(fldIdx).intValue() != 0)) {
                    if (needRange) {
                        rangeActual.low().setType(BoundType.RANGE_MIN_MAX);
                        rangeActual.high().setType(BoundType.RANGE_MIN_MAX);
                    }
                    // do nothing, skip the entry
                    continue;
                }
            }
            // Packing is needed for a date not in DATE_TO_SQLCHAR mode, for a time in DATE_TO_DATE
            // mode, and for a key-referencing time classified as combined 2. The result also
            // replaces the needCompatibility found by the parent search, and that is the value
            // rangeMode receives.
            needOuputR = (gatewayFieldDef.rtfType() == RtfType.DATE_STRING) && (gateway.dateMode(localTableDef, gatewayFieldDef) != DateMode.DATE_TO_SQLCHAR)
                    || (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) && (gateway.dateMode(localTableDef, gatewayFieldDef) == DateMode.DATE_TO_DATE)
                    || (gatewayFieldDef.keyRef() > 0) && (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) && (combined == 2);

            needCompatibility = needOuputR;

            // Never cleared within a call. Once any range's column type is exactly TIME, every
            // later time string bound from raw values goes through setTimeValue instead of
            // bindValue.
            if (gatewayFieldDef.type().equals("TIME")) {
                timeFieldOnly = true;
            }

            // normal field
            int dateLength = gatewayFieldDef.length();

            // bind the range values
            if (!setOnly) {
                // A full bind refreshes name, length, type and numeric format, and uses the
                // gateway's default index as offset. Under setOnly these fields keep the values
                // from the previous range.
                bnd_down.name = gatewayFieldDef.name();
                bnd_down.length = gatewayFieldDef.length();
                if (gatewayFieldDef.rtfType() == RtfType.ALPHA_ZSTRING) {
                    bnd_down.length--;
                }
                bnd_down.rtfType = gatewayFieldDef.rtfType();
                bnd_down.precision = gatewayFieldDef.precision();
                bnd_down.decimals = gatewayFieldDef.decimals();
                bnd_down.cursor = crsr;
                bnd_down.offset = gateway.defaultIndex;
                bnd_down.refIdx = -1;
            }

            // Table and column are set even under setOnly, so fromRange and setTimeValue can pass
            // this column to convertValue.
            bnd_down.table = crsr.definition().table;
            bnd_down.column = gatewayFieldDef;

            // THE SWAP
            if ((localTableDef.hasFlag(TableDef.Flag.BINARY_TABLE_MASK)) && (gatewayFieldDef.fieldCode() == (char) FieldType.ALPHA.getCode())) {
                // For ALPHA fields of a binary table, the high bound's raw value is saved in
                // buffer and replaced by the gateway's normalized form at the column length. The
                // saved text is put back at the end of the loop body, after binding.
                if ((rangeActual.high() != null) && (rangeActual.high().value().raw() != null)) {
                    buffer = (String) rangeActual.high().value().raw();
                    rangeActual.high().value().set(gateway.normalize((String) rangeActual.high().value().raw(), gatewayFieldDef.length()));
                }
            }

            // prepare the ranges
            if (needOuputR) {
                // A combined date packs the date with the parent's time. A closed, non-empty low
                // date packs with the parent's low, or with "000000" when the parent has none. An
                // empty low date with a parent low packs the parent's value alone through
                // packDateTime. The high side works the same way, with "235959" as the default
                // time.
                if (combined == 3) {
                    if ((rangeActual.low().value().raw() != null) && (!rangeActual.low().isOpen())) {
                        if (!rangeActual.low().value().isEmpty()) {
                            if ((rangeLast != null) && (rangeLast.low().value().raw() != null) && (!rangeLast.low().value().isEmpty()) && (!rangeLast.low().isOpen())) {
                                com.magic.java.elemnts.Ref<String> buffer1 = new com.magic.java.elemnts.Ref<String>(dateNumber);
                                gateway.packPair((String) rangeActual.low().value().raw(), (String) rangeLast.low().value().raw(), buffer1, dateLength);
                                dateNumber = buffer1.value;

                            } else {
                                com.magic.java.elemnts.Ref<String> buffer1 = new com.magic.java.elemnts.Ref<String>(dateNumber);
                                gateway.packPair((String) rangeActual.low().value().raw(), "000000", buffer1, dateLength);
                                dateNumber = buffer1.value;

                            }
                        } else if ((rangeLast != null) && (rangeLast.low().value().raw() != null) && (!rangeLast.low().value().isEmpty()) && (!rangeLast.low().isOpen())) // if we have last range, we always have a HI range field
                        {
                            com.magic.java.elemnts.Ref<String> buffer1 = new com.magic.java.elemnts.Ref<String>(dateNumber);
                            gateway.packDateTime((String) rangeLast.low().value().raw(), buffer1, 41);
                            dateNumber = buffer1.value;
                        }
                    }
                    if ((rangeActual.high().value().raw() != null) && (!rangeActual.high().isOpen()) && (!rangeActual.high().value().isEmpty())) {
                        // A high date of exactly 99991231 opens the high bound, so the high
                        // packing below is skipped and dateNumberHigh keeps its earlier content.
                        if (rangeActual.high().value().raw().toString().equals("99991231")) {
                            rangeActual.high().setOpen(true);
                        }
                    }
                    if ((rangeActual.high().value().raw() != null) && (!rangeActual.high().isOpen())) {
                        if (!rangeActual.high().value().isEmpty()) {
                            if ((rangeLast != null) && (rangeLast.high() != null) && (!rangeLast.high().value().isEmpty()) && (!rangeLast.high().isOpen())) {
                                com.magic.java.elemnts.Ref<String> buffer2 = new com.magic.java.elemnts.Ref<String>(dateNumberHigh);
                                gateway.packPair((String) rangeActual.high().value().raw(), (String) rangeLast.high().value().raw(), buffer2, dateLength);
                                dateNumberHigh = buffer2.value;
                            } else {
                                com.magic.java.elemnts.Ref<String> buffer2 = new com.magic.java.elemnts.Ref<String>(dateNumberHigh);
                                gateway.packPair((String) rangeActual.high().value().raw(), "235959", buffer2, dateLength);
                                dateNumberHigh = buffer2.value;

                            }
                        } else if ((rangeLast != null) && (rangeLast.high().value().raw() != null) && (!rangeLast.high().value().isEmpty()) && (!rangeLast.high().isOpen())) {
                            {
                                com.magic.java.elemnts.Ref<String> buffer2 = new com.magic.java.elemnts.Ref<String>(dateNumberHigh);
                                gateway.packDateTime((String) rangeLast.high().value().raw(), buffer2, 41);
                                dateNumberHigh = buffer2.value;
                            }


                        }
                    }
                } else if (combined == 2) {
                    // For combined 2, key-referencing fields pack each non-empty bound with
                    // packKeyTime, and other fields use packDateTime. Null or empty bounds leave
                    // the previous packed text in place.
                    if (gatewayFieldDef.keyRef() > 0) {

                        if ((rangeActual.low().value().raw() != null) && (!rangeActual.low().value().isEmpty())) {
                            {
                                com.magic.java.elemnts.Ref<String> buffer2 = new com.magic.java.elemnts.Ref<String>(dateNumber);
                                gateway.packKeyTime((String) rangeActual.low().value().raw(), buffer2, 41);
                                dateNumber = buffer2.value;
                            }


                        }
                        if ((rangeActual.high().value().raw() != null) && (!rangeActual.high().value().isEmpty())) {
                            {
                                com.magic.java.elemnts.Ref<String> buffer2 = new com.magic.java.elemnts.Ref<String>(dateNumberHigh);
                                gateway.packKeyTime((String) rangeActual.high().value().raw(), buffer2, 41);
                                dateNumberHigh = buffer2.value;
                            }


                        }

                    } else {
                        if ((rangeActual.low().value().raw() != null) && (!rangeActual.low().value().isEmpty())) {
                            com.magic.java.elemnts.Ref<String> buffer1 = new com.magic.java.elemnts.Ref<String>(dateNumber);
                            gateway.packDateTime((String) rangeActual.low().value().raw(), buffer1, 41);
                            dateNumber = buffer1.value;
                        }
                        if ((rangeActual.high().value().raw() != null) && (!rangeActual.high().value().isEmpty())) {
                            com.magic.java.elemnts.Ref<String> buffer2 = new com.magic.java.elemnts.Ref<String>(dateNumberHigh);
                            gateway.packDateTime((String) rangeActual.high().value().raw(), buffer2, 41);
                            dateNumberHigh = buffer2.value;

                        }
                    }

                } else {
                    // Plain fields pack the low bound as a time or as a date. A high of 99991231,
                    // or 235959 for a time string, opens the high bound instead of packing it. Any
                    // other high is packed the same way as the low.
                    if ((rangeActual.low().value().raw() != null) && (!rangeActual.low().value().isEmpty())) {
                        if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) {
                            com.magic.java.elemnts.Ref<String> buffer1 = new com.magic.java.elemnts.Ref<String>(dateNumber);
                            gateway.packTime((String) rangeActual.low().value().raw(), buffer1);
                            dateNumber = buffer1.value;
                        } else {
                            com.magic.java.elemnts.Ref<String> buffer1 = new com.magic.java.elemnts.Ref<String>(dateNumber);
                            gateway.packDate((String) rangeActual.low().value().raw(), buffer1, dateLength);
                            dateNumber = buffer1.value;
                        }
                    }
                    if ((rangeActual.high().value().raw() != null) && (!rangeActual.high().value().isEmpty())) {
                        if ((rangeActual.high().value().raw().toString().equals("99991231"))
                                || ((gatewayFieldDef.rtfType() == RtfType.TIME_STRING) && (rangeActual.high().value().raw().toString().equals("235959")))) {
                            rangeActual.high().setOpen(true);
                        } else {
                            if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) {
                                com.magic.java.elemnts.Ref<String> buffer2 = new com.magic.java.elemnts.Ref<String>(dateNumberHigh);
                                gateway.packTime((String) rangeActual.high().value().raw(), buffer2);
                                dateNumberHigh = buffer2.value;
                            } else {
                                com.magic.java.elemnts.Ref<String> buffer2 = new com.magic.java.elemnts.Ref<String>(dateNumberHigh);
                                gateway.packDate((String) rangeActual.high().value().raw(), buffer2, dateLength);
                                dateNumberHigh = buffer2.value;
                            }
                        }
                    }
                }
            }

            // Range modes and Position determined
            char rangeMode = gateway.rangeMode(crsr, rangeActual, gatewayFieldDef, needCompatibility, (char) combined);
            // rangeMode receives the compatibility flag and combined as a char. Modes 5 and 8 do
            // not pick a slot here, so any binding under them uses the sqlvar chosen for an
            // earlier range.
            if ((rangeMode != 8) && (rangeMode != 5)) {
                bnd_down.sqlvar = sqlvars.get(outl_idx);
            }
            if (needRange) {
                rangeActual.low().setType(BoundType.RANGE_MIN_MAX);
                rangeActual.high().setType(BoundType.RANGE_MIN_MAX);
            }
            // Only combined 3 records its mode, so in the combined 3 branches below selectedRangeR
            // holds this range's own mode.
            if (combined == 3) {
                selectedRangeR = rangeMode;
            }

            // determine the position and which values get bound:
            // either the packed values (fromBuffers) or the raw range values
            int lowFound = 0;
            int highFound = 0;
            int fromBuffers = 0;
            String rangeMin = null;
            String rangeMax = null;
            // For a field without packing: mode 1 adds 1 to position and binds the raw low. Mode 2
            // adds 1 and binds the raw high. Mode 3 adds 2 and binds both. Modes 4 and 6 add 1 and
            // bind the low. Mode 7 adds 1 and binds the high. Modes 5 and 8 add nothing and bind
            // nothing. With packing, the same modes bind dateNumber or dateNumberHigh instead of
            // raw values.
            switch (rangeMode) {
                case 0x01:
                    position++;
                    if (combined != 3) {
                        if (needOuputR) {
                            fromBuffers = 1;
                            lowFound = 1;
                        } else {
                            rangeMin = rangeActual.low().value().raw().toString();
                        }
                    } else {
                        // Traced for combined 3 with mode 1: selectedRangeR is also 1, so the
                        // packed low is bound and position rises by one in total.
                        switch (selectedRangeR) {
                            case 0x01:
                            case 0x05:
                            case 0x06:
                            case 0x07:
                            case 0x08:
                                fromBuffers = 1;
                                lowFound = 1;
                                break;
                            case 0x02:
                            case 0x03:
                            case 0x04:
                                position++;
                                fromBuffers = 1;
                                lowFound = 1;
                                highFound = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 0x02:
                    position++;
                    if (combined != 3) {
                        if (needOuputR) {
                            fromBuffers = 1;
                            highFound = 1;
                        } else {
                            rangeMax = rangeActual.high().value().raw().toString();
                        }
                    } else {
                        switch (selectedRangeR) {
                            case 0x01:
                            case 0x03:
                            case 0x04:
                                position++;
                                fromBuffers = 1;
                                lowFound = 1;
                                highFound = 1;
                                break;
                            case 0x02:
                            case 0x05:
                            case 0x06:
                            case 0x07:
                            case 0x08:
                                fromBuffers = 1;
                                highFound = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                // For combined 3 with mode 3, selectedRangeR is 3, so both packed bounds are bound
                // and position rises by two.
                case 0x03:
                    position++;
                    position++;
                    if (combined != 3) {
                        if (needOuputR) {
                            fromBuffers = 1;
                            lowFound = 1;
                            highFound = 1;
                        } else {
                            rangeMin = rangeActual.low().value().raw().toString();
                            rangeMax = rangeActual.high().value().raw().toString();
                        }
                    } else {
                        switch (selectedRangeR) {
                            case 0x01:
                            case 0x02:
                            case 0x03:
                            case 0x04:
                            case 0x08:
                                fromBuffers = 1;
                                lowFound = 1;
                                highFound = 1;
                                break;
                            case 0x05:
                            case 0x06:
                            case 0x07:
                                position--;
                                fromBuffers = 1;
                                lowFound = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 0x04:
                    position++;
                    if (combined != 3) {
                        if (needOuputR) {
                            fromBuffers = 1;
                            lowFound = 1;
                        } else {
                            rangeMin = rangeActual.low().value().raw().toString();
                        }
                    } else {
                        switch (selectedRangeR) {
                            case 0x01:
                            case 0x02:
                            case 0x03:
                                position++;
                                fromBuffers = 1;
                                lowFound = 1;
                                highFound = 1;
                                break;
                            case 0x04:
                            case 0x05:
                            case 0x06:
                            case 0x07:
                            case 0x08:
                                fromBuffers = 1;
                                lowFound = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                // Mode 5 moves position only for combined 3. With selectedRangeR also 5 it binds
                // nothing and leaves position unchanged.
                case 0x05:
                    if (combined == 3) {
                        switch (selectedRangeR) {
                            case 0x01:
                            case 0x03:
                            case 0x04:
                            case 0x06:
                                position++;
                                fromBuffers = 1;
                                lowFound = 1;
                                break;
                            case 0x02:
                            case 0x07:
                                position++;
                                fromBuffers = 1;
                                highFound = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 0x06:
                    position++;
                    if (needOuputR) {
                        fromBuffers = 1;
                        lowFound = 1;
                    } else {
                        rangeMin = rangeActual.low().value().raw().toString();
                    }
                    break;

                case 0x07:
                    position++;
                    if (needOuputR) {
                        fromBuffers = 1;
                        highFound = 1;
                    } else {
                        rangeMax = rangeActual.high().value().raw().toString();
                    }
                    break;

                // Mode 8 with combined 3 adds one to position before the inner switch. With
                // selectedRangeR also 8 nothing is bound, so the net change is plus one.
                case 0x08:
                    if (combined == 3) {
                        position++;
                        switch (selectedRangeR) {
                            case 0x01:
                            case 0x04:
                            case 0x06:
                                fromBuffers = 1;
                                lowFound = 1;
                                break;
                            case 0x02:
                            case 0x07:
                                fromBuffers = 1;
                                highFound = 1;
                                break;
                            case 0x03:
                                position++;
                                fromBuffers = 1;
                                lowFound = 1;
                                highFound = 1;
                                break;
                            case 0x05:
                                position--;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }

            // Packed values go in order: the low to the current slot through fromRange, the high
            // to the next slot, and each consumes one slot. Raw values bind the low with fixed
            // true and the high with fixed false, through setTimeValue for time strings once a
            // TIME column was seen and through bindValue otherwise. Mode 3 on a plain column binds
            // the low to slot n and the high to slot n+1, leaving outl_idx at n+2.
            if (fromBuffers != 0) {
                if (lowFound != 0)
                {
                    // fromRange receives combined as its mode, so only combined 2 ranges get the
                    // width-13 conversion. Other ranges bind the packed text directly.
                    fromRange(bnd_down, setOnly, (char) combined, dateNumber, 41);
                    outl_idx++;
                }
                if (highFound != 0)
                {
                    bnd_down.sqlvar = sqlvars.get(outl_idx);
                    fromRange(bnd_down, setOnly, (char) combined, dateNumberHigh, 41);
                    outl_idx++;
                }
            } else {
                if (rangeMin != null) {
                    bnd_down.value = rangeMin;

                    // The low bound's slot is marked fixed before binding. The high bound's slot
                    // below is marked not fixed.
                    bnd_down.sqlvar.fixed = true;
                    if (timeFieldOnly && (bnd_down.rtfType == RtfType.TIME_STRING)) {
                        setTimeValue(bnd_down, setOnly, rangeMin, true);
                    } else {
                        gateway.bindValue(bnd_down.sqlvar, bnd_down, outl_idx, setOnly, 3);
                    }
                    outl_idx++;
                }
                if (rangeMax != null) {
                    bnd_down.sqlvar = sqlvars.get(outl_idx);
                    // NORMAL field
                    bnd_down.value = rangeMax;
                    bnd_down.sqlvar.fixed = false;
                    if (timeFieldOnly && bnd_down.rtfType == RtfType.TIME_STRING) {
                        setTimeValue(bnd_down, setOnly, rangeMax, false);
                    } else {
                        gateway.bindValue(bnd_down.sqlvar, bnd_down, outl_idx, setOnly, 3);
                    }
                    outl_idx++;
                }
            }
            // Puts back the high text saved before normalization, so the range keeps its original
            // value after this call.
            if (buffer != null) {
                rangeActual.high().value().set(buffer);
                buffer = null;
            }
        }

        Logger.getInstance().log("SQL3CyrorixRange(): <<<<< ");
        return position;
    }

    ///from range
    public final void fromRange(Binding bnd_down, boolean setOnly, char rangeModeFrom,
                           String dateNumber, long date_length) {
        // When setOnly is false the binding is converted first. A mode of 2 sets the slot width to
        // 13 and lets convertValue turn the packed text into the slot value. Any other mode stores
        // the packed text itself.
        if (!setOnly) {
            com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(bnd_down);
            gateway.convert(bndwrapped, true, true, false);
            bnd_down = bndwrapped.value;
        }

        if ((rangeModeFrom == (char) 0x02)
        ) {
            bnd_down.sqlvar.width = 13;
            com.magic.java.elemnts.Ref<Object> bnd_downSqlvarValue = new com.magic.java.elemnts.Ref<Object>(bnd_down.sqlvar.value);
            gateway.convertValue(bnd_downSqlvarValue, bnd_down.sqlvar.width, bnd_down.sqlvar.sqlType, bnd_down.sqlvar.width, bnd_down.column, dateNumber,3, bnd_down.sqlvar.fixed);
            bnd_down.sqlvar.value = bnd_downSqlvarValue.value;
        } else {
            bnd_down.sqlvar.value = dateNumber;
        }

    }

    ///Set date Time value
    public final void setTimeValue(Binding bnd_down, boolean setOnly, String tmpRange, boolean fix) {
        // Same conversion step as fromRange, except that the slot keeps its width. convertValue
        // receives the raw range text and the fix flag, which range passes as true for a low bound
        // and false for a high one.
        if (!setOnly) {
            com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(bnd_down);
            gateway.convert(bndwrapped, true, true, false);
            bnd_down = bndwrapped.value;
        }
        {
            com.magic.java.elemnts.Ref<Object> bnd_downSqlvarValue = new com.magic.java.elemnts.Ref<Object>(bnd_down.sqlvar.value);
            gateway.convertValue(bnd_downSqlvarValue, bnd_down.sqlvar.width, bnd_down.sqlvar.sqlType, bnd_down.sqlvar.width, bnd_down.column, tmpRange, 3,fix);
            bnd_down.sqlvar.value = bnd_downSqlvarValue.value;
        }
    }

    ///NO nul copy
    public final int copyNonNull(ArrayList<Sqlvar> dst, int dst_idx) {
        // Places each sqlvar whose indicator is not 1 into dst from dst_idx on, and returns the
        // index after the last one placed. dst must already have elements at those indices,
        // because set replaces rather than appends. Three sqlvars with the middle one at indicator
        // 1 and dst_idx 5 fill dst[5] and dst[6] and return 7. Date-time modes mapped to char
        // become string slots one wider, so 19 becomes 20.
        Logger.getInstance().log("CyrorixNoNullCopy(): >>>>> ");
        for (int i = 0; i < sqlvars.size(); i++) {
            Sqlvar curr_var = sqlvars.get(i);
            if (curr_var.indicator != 1) {
                // set stores the same Sqlvar object, so the name, type and width changes below
                // also change this cyrorix's own entry. A second copy widens it again.
                dst.set(dst_idx, curr_var);
                if ((dst.get(dst_idx).dateMode == DateMode.DATETIME_TO_CHAR)
                        || (dst.get(dst_idx).dateMode == DateMode.DATETIME4_TO_CHAR)) {
                    dst.get(dst_idx).name = "SQL3TYPE_CHAR";
                    dst.get(dst_idx).sqlType = SqlType.SQL3TYPE_STR;
                    dst.get(dst_idx).width++;
                }

                int width = dst.get(dst_idx).width;
                Object value = dst.get(dst_idx).value;
                com.magic.java.elemnts.Ref<Object> dstValue = new com.magic.java.elemnts.Ref<Object>(value);
                // The slot is re-converted at its possibly widened width, using its posIdx in the
                // column argument and the text of its current value as the source.
                gateway.convertValue(dstValue, dst.get(dst_idx).width, dst.get(dst_idx).sqlType, width,  dst.get(dst_idx).posIdx, value.toString(),3,false);
                dst.get(dst_idx).value = dstValue.value;
                dst_idx++;
            }
        }
        Logger.getInstance().log("CyrorixNoNullCopy(): <<<<< ");

        return dst_idx;
    }

    ///From DBPOS
    public final int fromDbpos(Cursor crsr, int idx, DbPos db_pos,
                          boolean setOnly, boolean flag) {
        // Reads a saved record position and binds its parts to sqlvars starting at idx, returning
        // how many slots it used. With an indicator present, the bytes are a run of key segments,
        // each a 2-byte big-endian length followed by its data. Without one, a 4-byte row id is
        // read instead. The table must have an indicators entry, because its present flag is read
        // without a null check.
        TableDef localTableDef = crsr.definition().table;
        Binding bnd_dwn = new Binding();
        Layout layout = gateway.layouts.get(crsr);
        com.magic.java.elemnts.Ref<Indicator> indicator = new com.magic.java.elemnts.Ref<Indicator>(null);
        indicator.value = gateway.indicators.get(localTableDef);

        int field_cnt = 0;
        String dateTimeString = "";
        String tmpStr = "";
        ColumnDef gatewayFieldDef = null;

        Logger.getInstance().log("SQL3CyrorixFromDbpos(): >>>>> ");
        if (db_pos != null) {
            // A given position replaces layout.data with a copy of its bytes. With null, the bytes
            // from the previous call are read again.
            layout.data = db_pos.bytes().clone();
        }
        Logger.getInstance().log("SQL3CyrorixFromDbpos(): after DB_POS_GET ");

        if (indicator.value.present) {
            // seek to start
            int pos = 0;
            short segmentNullFlag = 0;
            int segmentSize = 0;
            // text of the segment found for the key reference; kept between segments
            String timePart = "";
            KeyDef keyDef = layout.keys;
            ArrayList<KeyPart> keyList = keyDef.parts;

            // run over all segments
            for (int i = 0; i < keyDef.parts.size(); i++) {
                String segmentFieldName = "";
                gatewayFieldDef = keyList.get(i).column();
                segmentFieldName = gatewayFieldDef.name();

                Logger.getInstance().log("SQL3CyrorixFromDbpos(): field %1$s", segmentFieldName);

                // The 2-byte prefix is both the null marker and the segment length: 0 means null,
                // and a non-zero value is later added to pos. A prefix of 6 moves pos from 0 to 2
                // here and to 8 once the segment is bound.
                segmentNullFlag = ByteBuffer.wrap(gateway.slice(layout.data, pos, 2)).getShort(0);
                // new position
                pos += 2;

                if (gatewayFieldDef.keyRef() != 0) {
                    int l = 0;
                    if (gatewayFieldDef.rtfType() == RtfType.TIME_STRING) {
                        bnd_dwn.refIdx = -2;
                    } else {
                        // Walks the segments from the start of the data, decoding each segment's
                        // bytes through to the end of the data as ALPHA text into timePart, until
                        // it reaches the key part whose column id equals keyRef. l then holds that
                        // part's index, or the part count if none matches. timePart holds the text
                        // of the last segment visited.
                        int segmentOffset = 0;
                        for (l = 0; l < keyDef.parts.size(); l++) {
                            KeyPart otherPart = keyList.get(l);
                            segmentSize = ByteBuffer.wrap(gateway.slice(layout.data, segmentOffset, 2)).getShort(0);
                            segmentOffset += 2;
                            byte[] tmpBuff = gateway.slice(layout.data, segmentOffset, layout.data.length - segmentOffset);
                            timePart = gateway.decode(tmpBuff, FieldType.ALPHA).toString();
                            segmentOffset += segmentSize;

                            // find the column id
                            if (otherPart.column().id() == gatewayFieldDef.keyRef()) {
                                break;
                            }
                        }
                        bnd_dwn.refIdx = l;
                    }
                } else {
                    bnd_dwn.refIdx = -1;
                }

                // a zero segment length marks a NULL segment
                if (segmentNullFlag == 0) {
                    // A null segment takes a slot only when setOnly is true, and then binds the
                    // whole position buffer as its value. update passes false, so there null
                    // segments take no slot and only their 2-byte prefix is skipped.
                    if (setOnly) {
                        Sqlvar sqlvar = sqlvars.get(idx++);
                        bnd_dwn.sqlvar = sqlvar;
                        // Here flag plays the part setOnly plays in the other methods: when set,
                        // only the offset is stored, in the sqlvar's indicator.
                        if (!flag) {

                            bnd_dwn.name = segmentFieldName;
                            bnd_dwn.length = gatewayFieldDef.length();
                            if (gatewayFieldDef.rtfType() == RtfType.ALPHA_ZSTRING) {
                                bnd_dwn.length--;
                            }
                            bnd_dwn.cursor = crsr;
                            bnd_dwn.precision = gatewayFieldDef.precision();
                            bnd_dwn.decimals = gatewayFieldDef.decimals();
                            bnd_dwn.hasIndicator = gatewayFieldDef.hasIndicator();
                            bnd_dwn.rtfType = gatewayFieldDef.rtfType();

                            // The offset is looked up by the column's index in the cursor, not by
                            // the segment's place in the key.
                            bnd_dwn.offset = layout.offsets.get(crsr.indexOf(gatewayFieldDef)).intValue();
                        } else {
                            sqlvar.indicator = layout.offsets.get(crsr.indexOf(gatewayFieldDef)).intValue();
                        }
                        bnd_dwn.table = crsr.definition().table;
                        bnd_dwn.column = gatewayFieldDef;
                        bnd_dwn.value = layout.data;
                        {
                            gateway.bindValue(bnd_dwn.sqlvar, bnd_dwn, idx - 1, flag, 3);
                        }
                        field_cnt++;
                        Logger.getInstance().log("SQL3CyrorixFromDbpos(): doing a NULL segment %S", segmentFieldName);
                    } else {
                        Logger.getInstance().log("SQL3CyrorixFromDbpos(): doing nothing for a NULL segment %1$s", segmentFieldName);
                    }
                } else {
                    Logger.getInstance().log("SQL3CyrorixFromDbpos(): doing a NON NULL segment %1$s", segmentFieldName);

                    // Every non-null segment takes a slot and advances field_cnt, whatever its
                    // type.
                    Sqlvar sqlvar = sqlvars.get(idx++);
                    bnd_dwn.sqlvar = sqlvar;
                    if (!flag) {
                        bnd_dwn.length = gatewayFieldDef.length();
                        switch (gatewayFieldDef.rtfType()) {
                        case ALPHA_ZSTRING:
                            bnd_dwn.length--;
                            break;
                        case UNICODE_ZSTRING:
                            bnd_dwn.length -= 2;
                            break;
                        default:
                            break;
                        }
                        bnd_dwn.name = segmentFieldName;
                        bnd_dwn.cursor = crsr;
                        bnd_dwn.rtfType = gatewayFieldDef.rtfType();
                        bnd_dwn.precision = gatewayFieldDef.precision();
                        bnd_dwn.decimals = gatewayFieldDef.decimals();
                        bnd_dwn.hasIndicator = gatewayFieldDef.hasIndicator();
                        // Non-null segments use the gateway's default index as offset, while null
                        // segments use the column's layout offset.
                        bnd_dwn.offset = gateway.defaultIndex;
                    } else {
                        sqlvar.indicator = gateway.defaultIndex;
                    }
                    bnd_dwn.table = crsr.definition().table;
                    bnd_dwn.column = gatewayFieldDef;
                    byte[] data = gateway.slice(layout.data, pos, bnd_dwn.length);
                    // Data is sliced at pos for the binding length rather than the segment length.
                    // Numeric and time strings decode as ALPHA text, and other fields use their
                    // own field type.
                    FieldType fieldType = FieldType.fromCode(bnd_dwn.column.fieldCode());
                    if ((bnd_dwn.column.rtfType() == RtfType.NUMERIC_STRING) || (bnd_dwn.column.rtfType() == RtfType.TIME_STRING)) {
                        fieldType = FieldType.ALPHA;
                    }
                    bnd_dwn.value = gateway.decode(data, fieldType);

                    // A key-referencing date segment is rebuilt as a packed date and time. The
                    // data from pos to the end is decoded as ALPHA and passed through the date
                    // converter. The result is cut to YYYYMMDD from characters 0-3, 5-6 and 8-9,
                    // then packed with timePart at length 8.
                    boolean needCompatibility = (bnd_dwn.column.keyRef() != 0) && (bnd_dwn.column.rtfType() == RtfType.DATE_STRING);

                    if (needCompatibility) { // date string combined with a time segment
                        if (!flag) {
                            com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(bnd_dwn);
                            gateway.convert(bndwrapped, true, true, false);
                            bnd_dwn = bndwrapped.value;
                        }
                        com.magic.java.elemnts.Ref<String> bufferString = new com.magic.java.elemnts.Ref<String>(dateTimeString);
                        {
                            gateway.dateConverter.convert(gateway.decode(gateway.slice(layout.data, pos, layout.data.length - pos), FieldType.ALPHA), bufferString, dateTimeString.length(), segmentNullFlag, null);
                        }
                        dateTimeString = bufferString.value;
                        // convert to the order YYYYMMDD
                        tmpStr = String.format("%1$s%2$s%3$s", dateTimeString.substring(0, 4), dateTimeString.substring(5, 7), dateTimeString.substring(8, 10));
                        com.magic.java.elemnts.Ref<String> bufferString2 = new com.magic.java.elemnts.Ref<String>(dateTimeString);
                        gateway.packPair(tmpStr, timePart, bufferString2, 8);
                        dateTimeString = bufferString2.value;
                        bnd_dwn.sqlvar.value = dateTimeString;
                    } else // normal field
                    {
                        gateway.bindValue(bnd_dwn.sqlvar, bnd_dwn, idx - 1, flag, 3);
                    }

                    // Moves pos past this segment's data to the next 2-byte prefix.
                    pos += segmentNullFlag;
                    field_cnt++;
                }
            }

        } else
        {
            // no indicator is present - the row id is read from the position
            sqlvars.get(idx).reset();
            // The slot at idx is reset, then given the row id. Bytes 2A 00 00 00 at offsets 4 to 7
            // give 42. This branch always counts one slot.
            byte[] buff = gateway.slice(layout.data, 4, 4);
            int tid = ByteBuffer.wrap(buff).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
            sqlvars.get(idx).value = tid;
            field_cnt = 1;
        }
        Logger.getInstance().log("SQL3CyrorixFromDbpos(): <<<<< sqlvar cnt = %1$s", field_cnt);

        return field_cnt;
    }

    ///Curr OUTPUT
    public final void currOutput(Cursor crsr) {
        // data conversion class
        Binding bnd_up = new Binding();

        // Describes one fetch slot per column in column order. It works like the column loop of
        // output, but adds no key, row id or position slots and does no length trimming. sqlvars
        // must hold at least one element per column.
        TableDef localTableDef = crsr.definition().table;

        Layout layout = gateway.layouts.get(crsr);

        Logger.getInstance().log("SQL3CyrorixCurrOutput(): >>>>>");

        int idx = 0;
        for (int i = 0; i < crsr.definition().columns().size(); i++) {
            ColumnDef gatewayFieldDef = crsr.definition().columns().get(i);

            bnd_up.name = gatewayFieldDef.name();

            Sqlvar sqlvar = sqlvars.get(idx++);
            bnd_up.sqlvar = sqlvar;

            bnd_up.column = gatewayFieldDef; // store gatewayFieldDef
            bnd_up.cursor = crsr;
            bnd_up.table = localTableDef;
            bnd_up.rtfType = gatewayFieldDef.rtfType();
            bnd_up.hasIndicator = gatewayFieldDef.hasIndicator();
            bnd_up.precision = gatewayFieldDef.precision();
            bnd_up.decimals = gatewayFieldDef.decimals();
            // Non-blob columns bind their full length and are set not nullable. A blob keeps the
            // length left by the previous column, and its sqlvar's nullable flag is not changed.
            if (!gatewayFieldDef.isBlob()) {
                bnd_up.length = gatewayFieldDef.length();
                sqlvar.nullable = false;
            }

            bnd_up.offset = layout.offsets.get(i).intValue();

            // Key references are stored on the sqlvar as keyRefIdx rather than on the binding: the
            // referenced column's index for a date, -2 otherwise. Columns with keyRef 0 leave
            // keyRefIdx as it was.
            if (gatewayFieldDef.keyRef() != 0) {
                if (gatewayFieldDef.rtfType() == RtfType.DATE_STRING) {
                    int l = 0;
                    for (l = 0; ((l < crsr.definition().columns().size())
                            && (crsr.definition().columns().get(l).id() != gatewayFieldDef.keyRef()));
                         l++) ;
                    sqlvar.keyRefIdx = l;
                } else {
                    sqlvar.keyRefIdx = -2;
                }
            }
            Logger.getInstance().log("SQL3CyrorixCurrOutput(): using sqlvar[%1$s] for db_crsr field %2$s length %3$s", i, bnd_up.name, bnd_up.length);
            com.magic.java.elemnts.Ref<Binding> bndwrapped = new com.magic.java.elemnts.Ref<Binding>(bnd_up);
            gateway.convert(bndwrapped, false, false, false);
            bnd_up = bndwrapped.value;
        }
        Logger.getInstance().log("SQL3CyrorixCurrOutput(): <<<<< idx = %1$s", idx);
    }

    /**
     * Ignores its arguments and returns 0.
     */
    public final int reserved(Cursor cursor, Sqlvar addInfo, boolean setOnly) {
        return 0;
    }

}
