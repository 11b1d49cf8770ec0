package app.ui.tree;

import com.torrazo.unipaas.gui.g0;
import com.torrazo.unipaas.management.gui.FormBase;

import engine.core.manager.data.tasks.TaskContext;

import java.util.ArrayList;

/**
 * The form of a task's node tree: the nodes in form order and the field shown in each column of
 * a node's row.
 */
public class TreeForm extends FormBase {
	private final ArrayList<Integer> columnFields = new ArrayList<>();

	public TreeForm(TaskContext task) {
		super(task);
	}

	public void setFieldId(int column, int fieldId) {
		while (columnFields.size() <= column)
			columnFields.add(g0.NOT_FOUND.b());
		columnFields.set(column, fieldId);
	}

	public int getFieldId(int column) {
		return column >= 0 && column < columnFields.size() ? columnFields.get(column) : g0.NOT_FOUND.b();
	}

	public int indexOf(TreeNode node) {
		return super.indexOf(node);
	}
}
