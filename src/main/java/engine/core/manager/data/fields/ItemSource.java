package engine.core.manager.data.fields;

import java.util.HashMap;

// The item catalogs of a task, by column; frozen while its data view is being rebuilt.
public class ItemSource {
	private final HashMap<Integer, ItemCatalog> catalogs = new HashMap<>();
	private final ItemCatalog emptyCatalog = new ItemCatalog(new String[0], new String[0]);
	private boolean frozen;

	public void setItemCatalog(int column, ItemCatalog catalog) {
		catalogs.put(column, catalog);
	}

	// a column without a catalog has no extra items
	public ItemCatalog getItemCatalog(int column) {
		ItemCatalog catalog = catalogs.get(column);
		return catalog != null ? catalog : emptyCatalog;
	}

	// short name, as the tree nodes use it
	public ItemCatalog c(int column) {
		return getItemCatalog(column);
	}

	public ItemCatalog getDefaultCatalog() {
		return emptyCatalog;
	}

	public ItemCatalog getVectorCatalog() {
		return emptyCatalog;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}
}
