package com.torrazo.unipaas.gui.low;

import java.util.ArrayList;

import ui.layout.table.ListItem;

/** The items of the controls on one row of a table. */
public class ItemList extends ArrayList<ListItem> {
}
