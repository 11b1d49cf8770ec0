package com.torrazo.unipaas.gui.low;

/** One row of a table: the adapter's item for a line. */
public class TableRow extends ItemList {
}
