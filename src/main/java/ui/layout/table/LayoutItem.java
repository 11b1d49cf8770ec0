package ui.layout.table;

/** What a LayoutCell lays out. */
public interface LayoutItem {
}
