package app.client;

import app.task.DataContainerTable;

import java.util.ArrayList;

/** The runtime's contexts; context 0 (the session's main container) exists from the start. */
public class ContextManager {
	/** A context: its index and the container index its tasks live in. */
	public static class Context {
		private final int index;
		private final int containerIndex;

		Context(int index, int containerIndex) {
			this.index = index;
			this.containerIndex = containerIndex;
		}

		public int getIndex() {
			return index;
		}

		public int getContainerIndex() {
			return containerIndex;
		}
	}

	private static ContextManager instance;
	private final ArrayList<Context> contexts = new ArrayList<>();

	public ContextManager() {
		contexts.add(new Context(0, 0));
		instance = this;
	}

	public static Context getContext(int index) {
		return index >= 0 && index < instance.contexts.size() ? instance.contexts.get(index) : null;
	}

	public static Context addContext() {
		Context context = new Context(instance.contexts.size(), DataContainerTable.getInstance().size());
		instance.contexts.add(context);
		return context;
	}
}
