package app;

import app.ui.tree.TreeNode;

// The node that has the focus.
public class FocusManager {
	private static TreeNode focused;

	public static TreeNode getFocused() {
		return focused;
	}

	public static void setFocused(TreeNode node) {
		focused = node;
	}
}
