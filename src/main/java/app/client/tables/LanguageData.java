package app.client.tables;

import app.rtf.CommandIds;

import java.util.HashMap;

/** The runtime's messages by key (English defaults) and translations of literal texts. */
public class LanguageData {
	private final HashMap<String, String> messages = new HashMap<>();
	private final HashMap<String, String> translations = new HashMap<>();

	public LanguageData() {
		messages.put(CommandIds.ERROR_TITLE, "Error");
		messages.put(CommandIds.WARNING_TITLE, "Warning");
		messages.put(CommandIds.PIPE_DISCONNECTED, "Disconnected from pipe");
		messages.put(CommandIds.PATH_OUTSIDE_CACHE, "The path is outside the cache folder");
		messages.put(CommandIds.MANDATORY_FIELD, "Field is mandatory");
	}

	/** The message for key, or the key itself when none is known. */
	public String get(String key) {
		String text = messages.get(key);
		return text != null ? text : key;
	}

	public void put(String key, String text) {
		messages.put(key, text);
	}

	/** The translation of a literal text (e.g. a button caption), or the text itself. */
	public String translate(String text) {
		String translated = translations.get(text);
		return translated != null ? translated : text;
	}

	public void addTranslation(String text, String translated) {
		translations.put(text, translated);
	}
}
