package engine.core.util;

// Limit on the number of items a list control holds.
public enum ItemLimit {
	UnlimitedItems
}
