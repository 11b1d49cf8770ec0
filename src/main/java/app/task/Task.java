package app.task;

import app.client.ClientManager;
import app.client.GuiController;
import app.client.connector.DataViewInfo;
import app.client.content.ContentRetriever;
import app.client.data.ActivityInfo;
import app.client.gui.TaskVisual;
import app.gui.task.TaskBase;
import app.menu.gui.tasks.TaskInterface;
import app.menu.LocationProvider;
import app.rtf.FieldType;
import app.ui.tree.TreeForm;
import app.ui.tree.TreeNode;
import app.util.xml.XmlParser;

import com.magic.java.elemnts.Holder;
import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.management.gui.ControlForm;
import com.torrazo.unipaas.management.gui.q;

import engine.core.manager.data.fields.DataField;
import engine.core.manager.data.fields.ItemSource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A task (program) the server sent: its attributes from &lt;task id=".." ctl=".." name=".."
 * parent=".." interactive="Y|N" mode=".." flow="N|B" menus="url" mdimenu=".." charset=".."&gt;, the values
 * of its expressions (&lt;exp id=".." val=".."/&gt;; with line="n" the value on row n, from 1, of the
 * form's table), its open/visible state and its form.
 * <p>
 * The form comes inside the task as
 * &lt;form title=".." color="#RRGGBB" titlecolor="#RRGGBB"&gt; &lt;control&gt;... &lt;/form&gt;, one element per
 * control in form order (a control's index is its position, from 0):
 * &lt;control type="E" container=".." exp=".." datatype="A" picture="30"&gt;&lt;prop id=".." val=".."/&gt;...&lt;/control&gt;.
 * type is a ControlKind letter; container the index of the control holding it (group, tab, table,
 * subform); exp the expression giving its value; datatype a FieldType letter with its picture.
 * Properties: 1 name, 2 layer (tab page or column, from 1), 19 label text, 21-24 x, y, width,
 * height (1/96 inch, within the container), 45 item values, 303 item texts, 51 style (check box:
 * 1 box, 3 switch, 4 toggle; buttons need it too), 52 mandatory, 53 modifiable (0: read-only), 61
 * visible, 62 enabled, 80 a table's row height.
 * A control held by a table (not a column) is shown on each of its rows, its exp taking the row's
 * values.
 * A later &lt;task&gt; element with the id of a task already known updates its expressions (its form, if
 * sent again, is kept), and its open form shows the new values.
 */
public class Task extends TaskBase implements TaskInterface, engine.core.manager.data.tasks.TaskContext,
		app.menu.task.TaskContext, app.client.menu.runtime.task.TaskContext,
		app.runtime.menu.forms.context.TaskContext {
	private final DataContainer container;
	private int taskIndex;
	private int ctlIdx;
	private int parentIndex = -1;
	private String name;
	private boolean interactive = true;
	private char mode = 'M';
	private char flowMode = ' ';
	private String menusUrl;
	private int mdiMenuId;
	private int charSet;
	private int formNumber = -1;
	private int flags;

	private Task parent;
	private final ArrayList<Task> children = new ArrayList<>();
	private q form;
	private HashMap<String, String> formAttributes = new HashMap<>();
	private ItemSource catalog = new ItemSource();
	private final TaskVisual visual = new TaskVisual();
	private final ActionManager actionManager = new ActionManager();
	private final HashMap<Integer, String> expressions = new HashMap<>();
	private final HashMap<String, String> lineValues = new HashMap<>();
	private int lines;
	private final HashMap<Integer, Object> fields = new HashMap<>();
	private final HashMap<Object, String> fieldValues = new HashMap<>();
	private final ArrayList<Integer> dotNetControls = new ArrayList<>();

	private volatile boolean open;
	private volatile boolean closing;
	private boolean visible;
	private boolean listening = true;
	private boolean marked;

	public Task(DataContainer container) {
		this.container = container;
	}

	/**
	 * Reads the &lt;task&gt; element at the reader's index, up to its &lt;/task&gt;; read again, it
	 * takes the new values. Its &lt;form&gt; gives the task its form.
	 */
	public void fillData(XmlParser reader) {
		HashMap<String, String> attrs = reader.readAttributes();
		taskIndex = XmlParser.toInt(attrs.get("id"));
		if (attrs.containsKey("ctl"))
			ctlIdx = XmlParser.toInt(attrs.get("ctl"));
		if (attrs.containsKey("parent"))
			parentIndex = XmlParser.toInt(attrs.get("parent"));
		name = attrs.get("name");
		if (attrs.containsKey("interactive"))
			interactive = XmlParser.toBoolean(attrs.get("interactive"));
		if (attrs.containsKey("mode"))
			mode = attrs.get("mode").charAt(0);
		if (attrs.containsKey("flow"))
			flowMode = attrs.get("flow").charAt(0);
		menusUrl = attrs.get("menus");
		if (attrs.containsKey("mdimenu"))
			mdiMenuId = XmlParser.toInt(attrs.get("mdimenu"));
		if (attrs.containsKey("charset"))
			charSet = XmlParser.toInt(attrs.get("charset"));
		if (reader.wasEmptyTag())
			return;

		String tag;
		while ((tag = reader.getNextTag()) != null) {
			if (tag.equals("/task")) {
				reader.moveToEndOfTag();
				break;
			} else if (tag.equals("exp")) {
				HashMap<String, String> exp = reader.readAttributes();
				if (exp.containsKey("line")) {
					int line = XmlParser.toInt(exp.get("line"));
					lineValues.put(exp.get("id") + "/" + line, exp.get("val"));
					lines = Math.max(lines, line);
				} else {
					expressions.put(XmlParser.toInt(exp.get("id")), exp.get("val"));
				}
			} else if (tag.equals("form") && form == null) {
				readForm(reader);
			} else {
				reader.moveToEndOfTag();
			}
		}
	}

	private void readForm(XmlParser reader) {
		formAttributes = reader.readAttributes();
		TreeForm treeForm = new TreeForm(this);
		form = treeForm;
		String tag;
		while ((tag = reader.getNextTag()) != null && !tag.equals("/form")) {
			if (tag.equals("control")) {
				TreeNode node = new TreeNode(null, this, -1);
				node.fillData(treeForm, treeForm.getControlCount());
				treeForm.addControl(node);
			} else {
				reader.moveToEndOfTag();
			}
		}
		reader.moveToEndOfTag();
	}

	/** An attribute of the form element (title, color, titlecolor), or null. */
	public String getFormAttribute(String name) {
		return formAttributes.get(name);
	}

	/** Shows the current values on the open form, then the values of its table's rows line by line. */
	public void refreshForm() {
		if (form == null || !form.isInitialized())
			return;
		for (int i = 0; i < form.getControlCount(); i++)
			form.getControlAt(i).refresh();
		TreeForm treeForm = (TreeForm) form;
		for (int line = 1; line <= lines; line++) {
			treeForm.setCurrentLine(line);
			for (int i = 0; i < form.getControlCount(); i++)
				if (form.getControlAt(i).isIndexed())
					form.getControlAt(i).refreshDisplay(false);
		}
		treeForm.setCurrentLine(0);
		LocationProvider.flush();
	}

	/**
	 * Opens the task: registers it and, when interactive, opens its window (or, for the task of a
	 * subform of its parent's form, shows its form there). Returns the task when
	 * it runs without user interaction (the events loop then runs for it), else null.
	 */
	public Object start(boolean noPermCheck, boolean delayUpdate, ActivityInfo activity, DataViewInfo dataView,
			boolean delayRefresh) {
		if (open || closing)
			return null;
		open = true;
		ClientManager.getInstance().updateTaskView(this);
		if (interactive) {
			if (!GuiController.getInstance().openSubform(this)) {
				formNumber = CoreApplication.getInstance().g_openForms;
				GuiController.getInstance().openTask(this);
			}
			visual.setOpen(true);
			updateVisibility();
			return null;
		}
		return this;
	}

	/** Closes the task's window and its subtasks. */
	public void stop() {
		for (Task child : new ArrayList<>(children))
			child.stop();
		if (open && interactive)
			GuiController.getInstance().closeTask(this);
		open = false;
		visible = false;
		visual.setOpen(false);
		if (parent != null)
			parent.children.remove(this);
	}

	public DataContainer getContainer() {
		return container;
	}

	public String getName() {
		return name;
	}

	@Override
	public int getTaskIndex() {
		return taskIndex;
	}

	public int getKey() {
		return getTaskIndex();
	}

	public int getCtlIdx() {
		return ctlIdx;
	}

	int getParentIndex() {
		return parentIndex;
	}

	public Task getParent() {
		return parent;
	}

	public void attachChild(Task child, boolean refresh) {
		if (!children.contains(child))
			children.add(child);
		child.parent = this;
		if (refresh)
			child.visual.setRefreshAll(true);
	}

	public int getFormNumber() {
		return formNumber;
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isClosing() {
		return closing;
	}

	public void setClosing(boolean value) {
		closing = value;
	}

	public boolean isRemote() {
		return true;
	}

	public boolean isListening() {
		return listening;
	}

	public void setListening(boolean value) {
		listening = value;
	}

	public boolean isMarked() {
		return marked;
	}

	@Override
	public void setMarked(boolean value) {
		marked = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isDisplayed() {
		return open && visible;
	}

	/** Visible while open with its window shown and its parent (if any) visible. */
	public void updateVisibility() {
		visible = open && visual.isOpen() && (parent == null || parent.isVisible());
	}

	public boolean needsRefresh() {
		return visual.isRefreshAll();
	}

	public void refreshDisplay() {
		visual.setRefreshAll(false);
	}

	public boolean canDisplay() {
		return open && !closing && interactive;
	}

	public boolean isCurrent() {
		return DataContainerTable.getInstance().getCurrentTaskIndex() == taskIndex;
	}

	public boolean activeNodes() {
		return open && !closing;
	}

	public TaskVisual getVisual() {
		return visual;
	}

	public TaskVisual getControlInfo() {
		return visual;
	}

	public void setFlagBit(int bit, boolean on) {
		flags = on ? flags | bit : flags & ~bit;
	}

	@Override
	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	@Override
	public long getContextId() {
		return ClientManager.getInstance().getCtxGroupId();
	}

	@Override
	public q getForm() {
		return form;
	}

	public void setForm(q form) {
		this.form = form;
	}

	@Override
	public boolean hasNoForm() {
		return form == null;
	}

	/** The form of the task at the top of this task's tree. */
	@Override
	public ControlForm getMainForm() {
		Task top = this;
		while (top.parent != null)
			top = top.parent;
		Object mainForm = top.form;
		return mainForm instanceof ControlForm ? (ControlForm) mainForm : null;
	}

	@Override
	public char getMode() {
		return mode;
	}

	@Override
	public char getFlowMode() {
		return flowMode;
	}

	/** Query mode ('Q') allows no updates. */
	@Override
	public boolean allowsUpdate() {
		return mode != 'Q';
	}

	@Override
	public int getCharSet() {
		return charSet;
	}

	@Override
	public ItemSource getCatalog() {
		return catalog;
	}

	public void setCatalog(ItemSource catalog) {
		this.catalog = catalog;
	}

	@Override
	public Object getFieldById(int fieldId) {
		return fields.get(fieldId);
	}

	public void addField(int fieldId, DataField field) {
		fields.put(fieldId, field);
	}

	@Override
	public void getFieldValue(DataField field, Holder<String> value, Holder<Boolean> isNull) {
		String current = fieldValues.get(field);
		value.value = current != null ? current : "";
		isNull.value = current == null;
	}

	@Override
	public void setFieldValue(DataField field, String value, boolean fromServer) {
		fieldValues.put(field, value);
	}

	/**
	 * The value the server sent for the expression (on the form's current line of rows, if any); null
	 * (and isNull) when it sent none.
	 */
	@Override
	public String evaluateExpression(int expression, FieldType resultType, int resultSize, boolean alwaysEvaluate,
			FieldType castType, boolean forceCast, Holder<Boolean> isNull) {
		int line = form != null ? ((TreeForm) form).getCurrentLine() : 0;
		String value = line > 0 ? lineValues.get(expression + "/" + line) : expressions.get(expression);
		if (isNull != null)
			isNull.value = value == null;
		return value;
	}

	@Override
	public void addDotNetControl(int controlIndex) {
		dotNetControls.add(controlIndex);
	}

	@Override
	public Object getMenuSource() {
		return this;
	}

	@Override
	public ActionManager getActionManager() {
		return actionManager;
	}

	@Override
	public boolean hasMenus() {
		return menusUrl != null;
	}

	@Override
	public String getMenusKey() {
		return menusUrl;
	}

	/** The menu table, fetched (or read from the cache) from the task's menus URL. */
	@Override
	public byte[] getMenusContent() {
		return ContentRetriever.getInstance().getContent(menusUrl, true);
	}

	@Override
	public int getMdiMenuId() {
		return mdiMenuId;
	}

	/** The id of the menu entry last chosen on the task's form (0 when none). */
	@Override
	public int getLastClickedMenuUid() {
		return form != null ? form.lastClickedMenuUid : 0;
	}

	@Override
	public String toString() {
		return "Task " + taskIndex + " (" + name + ")";
	}
}
