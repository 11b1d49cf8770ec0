package com.torrazo.controls;

/** A column of a table control, as its table layout keeps it. */
public class ColumnField {
}
