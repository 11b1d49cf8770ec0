package engine.core.manager.links;

// The data source table a control takes its items from, as named in its <SourceTable> tag.
public class LinkInfo {
	private final String tableName;

	private LinkInfo(String tableName) {
		this.tableName = tableName;
	}

	public static LinkInfo fromString(String text) {
		return new LinkInfo(text);
	}

	public String getTableName() {
		return tableName;
	}
}
