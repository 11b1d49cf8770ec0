package app.client.files;

/** The file helpers under the name EmptyWindow imports; see app.client.util.FileStore. */
public class FileStore extends app.client.util.FileStore {
	private FileStore() {
	}
}
