package engine.core.manager.data.tasks;

import app.rtf.FieldType;
import app.task.ActionManager;

import com.magic.java.elemnts.Holder;
import com.torrazo.unipaas.management.gui.ControlForm;
import com.torrazo.unipaas.management.gui.q;

import engine.core.manager.data.fields.DataField;
import engine.core.manager.data.fields.ItemSource;

/** A task as its forms, controls and menus see it; app.task.Task implements it. */
public interface TaskContext {
	long getContextId();

	q getForm();

	boolean hasNoForm();

	ControlForm getMainForm();

	char getMode();

	boolean hasFlag(int flag);

	boolean allowsUpdate();

	int getCharSet();

	ItemSource getCatalog();

	Object getFieldById(int fieldId);

	/** The field with the id as the form's data gives it (a number); null for any other id. */
	default Object getFieldById(String fieldId) {
		try {
			return getFieldById(Integer.parseInt(fieldId.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	void getFieldValue(DataField field, Holder<String> value, Holder<Boolean> isNull);

	void setFieldValue(DataField field, String value, boolean fromServer);

	String evaluateExpression(int expression, FieldType resultType, int resultSize, boolean alwaysEvaluate,
			FieldType castType, boolean forceCast, Holder<Boolean> isNull);

	void addDotNetControl(int controlIndex);

	Object getMenuSource();

	ActionManager getActionManager();

	boolean hasMenus();

	String getMenusKey();

	byte[] getMenusContent();

	int getMdiMenuId();

	int getLastClickedMenuUid();

	/** The task's flow setting for moves between its nodes ('N', 'B' or ' '), see TreeNode.isNavigationAllowed. */
	char getFlowMode();

	void setMarked(boolean value);

	// short names, as the tree nodes use them

	default char G() {
		return getFlowMode();
	}

	default void b(boolean value) {
		setMarked(value);
	}

	default ItemSource i() {
		return getCatalog();
	}
}
