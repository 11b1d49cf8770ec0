/*
 * Tree node control that reads its own numbered properties through R and a(int) to derive a range
 * filter, description, access code, navigation scope and edit and view flags. It also links to a
 * subform task found by the name taken from the "subform_task" property. Nodes are chained through
 * forward and backward links: compareNodes walks the forward chain, and compareTo orders nodes by
 * property 314 and then F0(). isAccessible and isNavigationAllowed compare the focused node from
 * FocusManager with this one and climb parent forms through d(). Edited text goes through
 * validateAndSetValue and then applyValidatedValue into the data holder m_2, while property
 * changes are forwarded to LocationProvider and, for a linked subform, to every node of the linked
 * task's form.
 */
package app.ui.tree;

import android.util.SparseArray;

import app.client.ClientManager;
import app.FocusManager;
import app.data.MgFormatedData;
import app.gui.GuiManager;
import app.menu.LocationProvider;
import app.gui.task.TaskBase;
import app.range.Range;
import app.range.RangeInfo;
import app.range.RangeList;
import app.task.Direction;
import app.task.Task;
import app.rtf.FieldType;
import engine.core.util.ItemLimit;
import app.rtf.MiscUtils;
import app.rtf.CommandIds;
import app.rtf.RangeLoader;

import com.torrazo.unipaas.gui.c;
import com.torrazo.unipaas.gui.g0;
import com.torrazo.unipaas.gui.l;
import com.torrazo.unipaas.gui.m;
import com.torrazo.unipaas.gui.m0;
import com.torrazo.unipaas.gui.r0;
import com.torrazo.unipaas.management.gui.MgMenu;
import com.torrazo.unipaas.management.gui.j;
import com.torrazo.unipaas.management.gui.p;
import com.torrazo.unipaas.management.gui.q;
import com.torrazo.unipaas.management.gui.v;
import com.torrazo.unipaas.management.gui.w;
import com.torrazo.unipaas.management.gui.y;

import java.util.ArrayList;

public class TreeNode extends p implements Comparable<TreeNode>, v
{
	/**
	 * Package-visible flag; when true, requiresRebuild reports true whatever else holds.
	 */
	boolean hasChildren;
	private boolean linked;
	private boolean readOnly2;
	/**
	 * Next node in the forward chain; compareNodes follows only this link, and getNextNode returns
	 * it for FORE.
	 */
	private TreeNode forewordNode;
	private TreeNode backwardNode;
	/**
	 * Set from the "subform_task" property or setSubformTaskName; loadLinkedTask looks the linked
	 * task up by this name, and j0 and b(int,l,boolean) treat null as no named subform.
	 */
	private String subformTaskName;
	private boolean detached;
	/**
	 * Filled only by loadLinkedTask; a0 returns its form, or null while it is unset.
	 */
	private Task linkedTask;
	private Task ownerTask;
	/**
	 * Rebuilt from property 126 each time a(q,int) runs, and null when that property or its text
	 * is absent.
	 */
	public RangeInfo rangeInfo;
	/**
	 * Null until a "ranges" tag is read by loadRanges, so getRangeList returns null before that.
	 */
	private ArrayList<Range> rangeList;
	/**
	 * Trimmed text of the "refreshon" property, copied into each new RangeInfo as its refresh
	 * columns.
	 */
	private String refreshOn;
	private boolean noWrap;
	/**
	 * Set in b(int,l,boolean) before event 545 is dispatched or a displayed linked task is
	 * updated; while true it stops event 545 from being dispatched again.
	 */
	private boolean refreshPending;

	private void setRefreshPending(boolean pending) {
		refreshPending = pending;
	}

	protected TreeNode() {}

	/**
	 * Attaches the node to the given task's form under the handle; ownerTask is not set here and
	 * comes only from setOwnerTask.
	 */
	public TreeNode(m controlType, Task task, int handle) {
		super(controlType, task.getForm(), handle);
	}

	public void setOwnerTask(Task ownerTask) {
		this.ownerTask = ownerTask;
	}

	public void setRangeInfo(RangeInfo rangeInfo) {
		this.rangeInfo = rangeInfo;
	}

	/**
	 * The result is dispatched with SET_ALIGNMENT only when M() is true; otherwise it is dropped.
	 */
	public void applyResult(c result) {
		if (M())
			LocationProvider.dispatch(l.SET_ALIGNMENT, this, 0, result);

	}

	/**
	 * Builds the filter from the text of property 126 and returns null at the first missing step
	 * (no properties, no property 126, or no text), so callers must accept a null RangeInfo.
	 */
	private RangeInfo createRangeInfo() {
		String filterName = null;
		
		w properties = R;
		if (properties == null)
			return null;
		ControlInfo info = properties.b(126);
		if (info == null)
			return null;
		
		filterName = info.getText();
		if (filterName == null)	
			return null;

		RangeInfo ranges = new RangeInfo();
		// The filter is bound to the object returned by d().j0(), cast to Task.
		ranges.init(filterName, (Task) d().j0());
		// Refresh columns are added only if the "refreshon" property was parsed before this runs.
		if (getRefreshOn() != null) {
			ranges.setRefreshColumns(getRefreshOn()); 
		}
		return ranges;
	}

	@Override
	public void a(q formInfo, int taskEntry) {
		super.a(formInfo, taskEntry);
		// Runs after the superclass call and replaces any earlier rangeInfo, including with null.
		setRangeInfo(createRangeInfo());
	}

	public RangeInfo getRangeInfo() {
		return rangeInfo;
	}

	/**
	 * Returns G0().H() cast to TreeNode when G0() is non-null; otherwise this node itself.
	 */
	public TreeNode getRowContainer() {
		if (G0() != null)
			return (TreeNode) G0().H();		
		return this;
	}

	public Task getOwnerTask() {
		return ownerTask;
	}

	/**
	 * Text of property 54, or null when there are no properties or that property is missing.
	 */
	public String getDescription() {
		w properties = R;
		if (properties == null)
			return null;
		ControlInfo info = properties.b(54);
		if (info == null)
			return null;
		return info.getText();
	}

	/**
	 * Names the superclass does not handle are checked against the two names this class owns; any
	 * other name returns false.
	 */
	@Override
	protected boolean a(String name, String value) {
		boolean done = super.a(name, value);
		if (!done) {
			if (name.equals("subform_task")) {
				subformTaskName = value;
			} else if (name.equals("refreshon")) {
				// The value is trimmed, so it must be non-null for this name.
				setRefreshOn(value.trim());
			} else {
				done = false;
			}
		}
		return done;
	}

	@Override
	public q a0() {
		return linkedTask != null ? linkedTask.getForm() : null;
	}

	public Task getLinkedTask() {
		return linkedTask;
	}

	/**
	 * When m_2 holds a formatted data object, that object refreshes itself; otherwise w1() runs
	 * and the current c1() text with the G flag is passed back to a(...).
	 */
	public void refreshValue() {
		MgFormatedData valueHolder = (MgFormatedData) m_2;
		if (valueHolder != null)
			valueHolder.refresh();
		else {
			w1();
			a(c1(), Boolean.valueOf(G), false);
		}
	}

	public void setSubformTaskName(String subform) {
		subformTaskName = subform;
	}

	/**
	 * Calls w1() and then g0() before GuiManager moves focus to this node with 0, -1, -1.
	 */
	public void reloadAndReveal() {
		w1();
		g0();
		GuiManager.moveFocus(this, 0, -1, -1);
	}

	public void setDetached(boolean bDetached) {
		detached = bDetached;
	}

	public void setNoWrap(boolean noWrap) {
		this.noWrap = noWrap;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	/**
	 * Looks at the list r rather than the hasChildren flag; true only when r exists and is not
	 * empty.
	 */
	public boolean hasChildNodes() {
		if (r != null && r.size() > 0)
			return true;

		return false;
	}

	/**
	 * Shorthand for validateAndNotify with checkCall false and applyModelResult true.
	 */
	public boolean checkAndApply() {
		return validateAndNotify(false, true);
	}

	/**
	 * Dispatches event 1005 only when isAccessible passes and the node is either linked or
	 * isNavigationAllowed agrees; isNavigationAllowed is not called for linked nodes, because ||
	 * stops early. Returns whether the dispatch happened.
	 */
	protected boolean validateAndNotify(boolean checkCall, boolean applyModelResult) {
		boolean running = true;
		if (isAccessible(true, checkCall, applyModelResult) && (linked || isNavigationAllowed()))
			ClientManager.getInstance().getProcessor().dispatch(this, 1005);
		else
			running = false;
		
		return running;
	}

	/**
	 * Only the "ranges" tag is handled here; every other tag goes to the superclass.
	 */
	@Override
	protected boolean g(String tag) {
		if (tag.equals("ranges"))
			return loadRanges();
		
		return super.g(tag);
	}

	/**
	 * Parses the current response body into a RangeList, keeps a copy of its ranges in place of
	 * any earlier list, and always reports the tag as handled.
	 */
	private boolean loadRanges() {
		String body = ClientManager.getInstance().getResponseReader().getBody();

		// create a list of the ranges
		RangeList rangeList = new RangeList();
		RangeLoader.load(body, rangeList);
		this.rangeList = new ArrayList<>(rangeList.getRanges());
		return true;
	}

	public Iterable<Range> getRangeList() {
		return rangeList;
	}
	
	public String getRefreshOn() {
		return refreshOn;
	}

	private void setRefreshOn(String refreshOn) {
		this.refreshOn = refreshOn;
	}

	/**
	 * Colour and font changes flush LocationProvider straight after dispatching, while the bullet,
	 * indent and unindent notifications below only dispatch; each does nothing unless M() is true.
	 */
	public void notifyColorChanged() {
		if (M()) {
			LocationProvider.dispatch(l.CHANGE_COLOR, this);
			LocationProvider.flush();
		}
	}

	public void notifyFontChanged() {
		if (M()) {
			LocationProvider.dispatch(l.CHANGE_FONT, this);
			LocationProvider.flush();
		}
	}

	public void notifyBulletChanged() {
		if (M())
			LocationProvider.dispatch(l.BULLET, this);
	}

	public void notifyIndentChanged() {
		if (M())
			LocationProvider.dispatch(l.INDENT, this);
	}

	public void notifyUnindentChanged() {
		if (M())
			LocationProvider.dispatch(l.UNINDENT, this);
	}

	public void setForewordNode(TreeNode fore) {
		this.forewordNode = fore;
	}

	public void setBackwardNode(TreeNode back) {
		this.backwardNode = back;
	}

	/**
	 * Delegates to isAccessible with dirty-data handling and the task accessibility check both on.
	 */
	@Override
	public boolean d(boolean setMode) {
		return isAccessible(true, setMode, true);
	}

	/**
	 * Starts from this class's own a(boolean,boolean). If that passes and the form reports F0() or
	 * has a non-null T(), the parent chain must pass property 315. When setMode and
	 * checkTaskAccessability are set and the focused node belongs to a different Z0(), the chain
	 * must also pass property 269.
	 */
	public boolean isAccessible(boolean handleDirtyDataView, boolean setMode, boolean checkTaskAccessability) {
		boolean enabled = a(handleDirtyDataView, setMode);
		if (enabled) {
			if (d().F0() || d().T() != null) {
				p parent;
				// F0() takes precedence, making g0() the parent; otherwise T() is used.
				if (d().F0())
					parent = d().g0();
				else
					parent = d().T();

				p focusedNode = FocusManager.getFocused();

				enabled = isEnabledUpward(parent);
				if (setMode && enabled && checkTaskAccessability && focusedNode != null) {
					if (Z0() != focusedNode.Z0()) {
						enabled = isVisibleUpward(parent);
					}
				}
			}
		}

		return enabled;
	}

	/**
	 * The column is mapped to a field id through the TreeForm; a column with no field gives null,
	 * otherwise the text is read from o_2. getCellAltText reads the same id from n_2.
	 */
	public String getCellText(int column) {
		int fieldId = ((TreeForm) d()).getFieldId(column);
		if (fieldId == g0.NOT_FOUND.b())
			return null;

		return o_2.getTextAt(fieldId);
	}

	public String getCellAltText(int column) {
		int fieldId = ((TreeForm) d()).getFieldId(column);

		if (fieldId == g0.NOT_FOUND.b())
			return null;

		return n_2.getTextAt(fieldId);
	}

	/**
	 * A negative column gives an empty string; otherwise the column entry of Z0().i() formats
	 * n_2.l(), and getLabelAt does the same with o_2.l().
	 */
	public String getOtherLabelAt(int column) {
		if (column < 0)
			return "";

		return Z0().i().c(column)
				.a(n_2.l(), false);
	}

	public String getLabelAt(int column) {
		if (column < 0)
			return "";

		return Z0().i().c(column)
				.a(o_2.l(), false);
	}

	/**
	 * A column with no field counts as enabled; isCellVisible does the same but asks n_2.
	 */
	public boolean isCellEnabled(int column) {
		int fieldId = ((TreeForm) d()).getFieldId(column);

		if (fieldId == g0.NOT_FOUND.b())
			return true;

		return o_2.isEnabledAt(fieldId);
	}

	public boolean isCellVisible(int column) {
		int fieldId = ((TreeForm) d()).getFieldId(column);

		if (fieldId == g0.NOT_FOUND.b())
			return true;

		return n_2.isEnabledAt(fieldId);
	}

	/**
	 * Defaults to 'B' when property 59 has no text; otherwise it is the first character of that
	 * text, e.g. "Plain" gives 'P'.
	 */
	public char getAccessCode() {
		char accessCode = 'B';
		String accessText = a(59).getText();
		if (accessText != null)
			accessCode = accessText.charAt(0);
		return accessCode;
	}

	/**
	 * True only when property 58 exists and has text; requiresRebuild combines this with
	 * getAccessCode.
	 */
	public boolean hasAccessSetting() {
		ControlInfo info = a(58);
		return info != null && info.getText() != null;
	}

	/**
	 * Returns early unless T() or M() holds. Flag bit 2048 and the enabled state follow isEnabled,
	 * and read-only is set to the opposite only under M().
	 */
	public void applyEditMode(boolean isEnabled) {
		if (!T() && !M())
			return;

		Task task = (Task) Z0();
		task.setFlagBit(2048, isEnabled);
		task.getControlInfo().setEnabled(isEnabled);
		if (M())
			task.getControlInfo().setReadOnly(!isEnabled);
			
		// Under l1(), visibility follows isEnabled; on enabling, attribute 61 is true unless
		// property 74 is false and M() is false.
		if (l1()) {
			task.getControlInfo().setVisible(isEnabled);
			if (isEnabled) {
				boolean isLeaf = true;

				if (!a(74).getBoolValue() && !M())
					isLeaf = false;

				task.getControlInfo().setAttribute(61, isLeaf);
			}
		}

		// Attribute 35 is true only when enabling and I1() both hold.
		task.getControlInfo().setAttribute(35, isEnabled && I1());
	}

	/**
	 * Does nothing unless V() holds; flag bit 8192, attribute 413 and the enabled state follow
	 * isViewAllowed, and attribute 35 also needs I1().
	 */
	public void applyViewMode(boolean isViewAllowed) {
		if (!V())
			return;

		Task task = (Task) Z0();

		task.setFlagBit(8192, isViewAllowed);

		task.getControlInfo().setAttribute(413, isViewAllowed);

		task.getControlInfo().setEnabled(isViewAllowed);
		task.getControlInfo().setAttribute(35, isViewAllowed && I1());
	}

	/**
	 * Reads property 315 (default true) and, while the node's form reports F0(), recurses into
	 * that form's g0(), so one disabled node up the chain makes the result false. isVisibleUpward
	 * applies the same rule to property 269.
	 */
	private boolean isEnabledUpward(p node) {
		boolean enabled = node.b(315, true);

		// we must check up the tree as well
		if (enabled && node.d() != null
				&& node.d().F0()) {
			// if that's a subform node, so we check its parent node
			enabled = isEnabledUpward(node.d().g0());
		}

		return enabled;
	}

	private boolean isVisibleUpward(p node) {
		boolean visible = node.b(269, true);

		// we must check up the tree as well
		if (visible && node.d() != null
				&& node.d().F0()) {
			// if that's a subform node, so we check its parent node
			visible = isVisibleUpward(node.d().g0());
		}

		return visible;
	}

	public void setReadOnly2(boolean isReadOnly2) {
		readOnly2 = isReadOnly2;
	}

	public boolean isReadOnly2() {
		return readOnly2;
	}
	
	/**
	 * When neither node's form reports F0() or has a non-null T(), no boundary is needed;
	 * otherwise a boundary is needed exactly when the nodes are not in the same group.
	 */
	public boolean needsBoundary(TreeNode otherNode) {
		boolean thisHasParent = d().F0();
		boolean otherHasParent = otherNode.d().F0();

		boolean thisHasParentNode = d().T() != null;
		boolean otherHasParentNode = otherNode.d().T() != null;

		if (thisHasParent || otherHasParent || thisHasParentNode || otherHasParentNode)
			return !isSameGroup(otherNode);

		return false;
	}

	/**
	 * Casts L to TreeNode.
	 */
	public TreeNode getOwnerNode() {
		return (TreeNode) L;
	}

	/**
	 * Nodes are grouped when both forms report F0(), or else both have a non-null T(), and Z0() is
	 * the same object for both; a null other node never matches.
	 */
	public boolean isSameGroup(TreeNode otherNode) {
		boolean ret = false;

		if (otherNode != null)
			if (d().F0() && otherNode.d().F0()) {
				ret = (Z0() == otherNode.Z0());
			} else
				if (d().T() != null && otherNode.d().T() != null)
					if (Z0() == otherNode.Z0())
						ret = true;
		return ret;
	}

	@Override
	public void c0() {
		loadLinkedTask();
	}

	/**
	 * linkedTask is replaced only when Q() is true; otherwise any earlier value stays.
	 */
	public void loadLinkedTask() {
		if (Q())
			linkedTask = (Task) GuiManager.getInstance().getService(subformTaskName);
	}

	@Override
	public int compareTo(TreeNode otherNode) {
		ControlInfo otherPriorityProp, myPriorityProp;
		otherPriorityProp = otherNode.R.b(314);
		myPriorityProp = R.b(314);

		// in case of both nodes has no priority
		if (myPriorityProp == null && otherPriorityProp == null)
			return 0;
		
		// in case node has no priority and other node has priority
		// we give priority to the node with priority
		if (myPriorityProp == null)
			return -1;

		// in case node has priority and other node has no priority
		// we give priority to the node with priority
		if (otherPriorityProp == null)
			return 1;

		int myLevel;
		int otherNodeLevel;
		// Any exception while reading the priorities or F0() is printed, and the pair is treated
		// as less-than. Example: priorities 3 and 3 with F0() values 2 and 5 give -1.
		try {
			int myPriority = myPriorityProp.getIntValue();
			int otherPriority = otherPriorityProp.getIntValue();
			if (myPriority > otherPriority)
				return 1;
			if (myPriority < otherPriority)
				return -1;

			// same priority: order by F0()
			myLevel = F0();
			otherNodeLevel = otherNode.F0();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		if (myLevel > otherNodeLevel)
			return 1;
		if (myLevel == otherNodeLevel)
			return 0;
		return -1;
	}

	/**
	 * Returns 0 for the same node or when the b1() values differ. Otherwise it follows node1's
	 * forward chain and returns -1 if node2 is found on it, or 1 if the chain ends first; with
	 * A→B→C, compareNodes(A, C) gives -1 and compareNodes(C, A) gives 1.
	 */
	public static int compareNodes(TreeNode node1, TreeNode node2) {
		int ret = 1;

		if (node1 == node2)
			return 0;
		if (node1.b1() != node2.b1())
			return 0;

		while (node1 != null) {
			if (node1 == node2) {
				ret = -1;
				break;
			}
			node1 = node1.getForewordNode();
		}
		return ret;
	}

	/**
	 * Scans r in list order and returns the first node whose index in d() is greater than this
	 * node's, or null; getPreviousSibling scans from the end for a smaller index.
	 */
	public TreeNode getNextSibling() {
		TreeNode candidate = null;

		int myIndex = d().d(this);
		for (int i = 0; i < r.size() &&  candidate == null; i++) {
			TreeNode	node = (TreeNode) r.get(i);
			if (d().d(node) > myIndex) {
				candidate = node;
			}
		}
 		
		return candidate;
	}
	
	public TreeNode getPreviousSibling() {
		TreeNode candidate = null;

		int myIndex = d().d(this);
		for (int i = r.size() -1; i >= 0 &&  candidate == null; i--) {
			TreeNode	node = (TreeNode) r.get(i);
			if (d().d(node) < myIndex) {
				candidate = node;
			}
		}
 		
		return candidate;
	}
	
	public boolean isRefreshPending() {
		return refreshPending;
	}

	/**
	 * No item limit applies to this node.
	 */
	@Override
	protected ItemLimit b0() {
		return ItemLimit.UnlimitedItems;
	}

	/**
	 * Walks the properties until one of the listed ids is modified, or property 43 is modified, or
	 * m_2 belongs to a task other than Z0(). It then calls g0() once and stops the loop.
	 */
	protected void updateDirtyItems() {
		w properties = R;
		int numProps = (properties == null ? 0 : properties.b());

		boolean needRefresh = false;
		for (int i = 0; i < numProps && needRefresh == false; i++) {
			ControlInfo info = R.a(i);
			int propId = info.getId();

			switch (propId) {
			case 21:
			case 22:
			case 23:
			case 24:
			case 51:
			case 61:
			case 62:
			case 82:
			case 98:
			case 473:
			case 474:
			case 480:
				if (info.isModified())
					needRefresh = true;
				break;

			case 43:
				if (info.isModified() || (m_2 != null && (m_2.getTask() != Z0())))
					needRefresh = true;
				break;

			default:
				break;
			}

			if (needRefresh)
				g0();
		}
	}

	/**
	 * Example: with G0() present and not needing a rebuild, property 58 holding text, and property
	 * 59 starting with 'P', the result is false.
	 */
	public boolean requiresRebuild() {
		if (hasChildren || (G0() != null && (G0().needsRebuild() || (hasAccessSetting() && getAccessCode() != 'P'))))
			return true;
		else
			return false;
	}

	public boolean isVisibleFlag() {
        return E;
    }

	/**
	 * After the superclass handles the change, focus is dispatched again to this node if the
	 * client task for Z0()'s key reports it as the focused control.
	 */
	@Override
	protected void f(int formId, boolean isVisible) {
		super.f(formId, isVisible);
		TaskBase task = ClientManager.getInstance().getTaskAt(((Task) Z0()).getKey());
		if (task != null) {
			if (this == task.getFocusedControl())
				LocationProvider.dispatch(l.SET_FOCUS, this);
		}
	}

	/**
	 * Scope values match property 317; each constant stores itself in the shared SparseArray while
	 * it is built.
	 */
	private enum Scope {
		BOTH(1), 
		FOREWORD(2), 
		BACKWARD(3);
		private int value;
		private Scope(int value) {
			this.value = value;
			getCache().put(value, this);
		}
	
		private static SparseArray<Scope> cache;

		/**
		 * Created lazily because enum constants are constructed before the enum's other static
		 * fields are initialised, so the constructor cannot rely on an initialiser.
		 */
		private static SparseArray<Scope> getCache() {
			if (cache == null) {
				synchronized (Scope.class) {
					if (cache == null) {
						cache = new SparseArray<Scope>();
					}
				}
			}

			return cache;
		}
			
		public int getValue() {
			return value;
		}
	}

	/**
	 * True when the move to this node is allowed: the node's scope in property
	 * 317 (1 both ways, 2 forward only, 3 backward only) must admit the direction. Example: scope
	 * 2 with the focused node placed after this one gives BACK, so the result is false.
	 */
	public boolean isNavigationAllowed() {
		// Within the same task, the direction becomes BACK when the focused node sits later in
		// this form and Z0().G() is not 'N'; a G() of 'B' turns BACK back into FORE.
		Direction mode = Direction.FORE;
		int scope = a(317).getIntValue();

		// Check if moving to this node is allowed (and from where)
		TreeNode focusedNode = FocusManager.getFocused();
		TreeForm treeForm = (TreeForm) d();
		if (focusedNode != null) {
			if (Z0() == focusedNode.Z0()) {
				if (treeForm.indexOf(focusedNode) > treeForm.indexOf(this) && Z0().G() != 'N') {
					mode = Direction.BACK;
				} 
				
				if (mode == Direction.BACK && Z0().G() == 'B') {
					mode = Direction.FORE;
				}
			} else if (needsBoundary(focusedNode)) {
				int level = treeForm.indexOf(focusedNode);

				if (level > -1) {
					if (level > treeForm.indexOf(this)) {
						mode = Direction.BACK;
					} else {
						mode = Direction.FORE;
					}

				} else {
					if (((TreeForm) focusedNode.d()).indexOf(focusedNode) > ((TreeForm) focusedNode.d())
							.indexOf(this)) {
						mode = Direction.BACK;
					} else {
						mode = Direction.FORE;
					}
				}

				// 'N' on the focused node's task forces FORE.
				if (mode == Direction.BACK && focusedNode.Z0().G() == 'N') {
					mode = Direction.FORE;
				}

				// every node between the focused node and this one must allow the move as well
				ArrayList<p> nodes = new ArrayList<p>();
				ClientManager.getInstance().getProcessor().collectNodes(nodes, focusedNode, this);
				
				if (level == -1) {
					// the focused node is not in this form, so its parent node is checked too
					if (d().F0()) {
						nodes.add((TreeNode) treeForm.g0());
					}
					else if (focusedNode.d().g0() != null) {
						nodes.add((TreeNode) ((TreeForm) focusedNode.d())
								.g0());
					}
				}

				boolean condition = true;
				// Stops at the first node whose property 317 rejects the direction; e.g. mode BACK
				// with a node of scope 2 makes the method return false.
				for (int i = 0; i < nodes.size() && condition; i++) {
					int nodeScope = ((TreeNode) nodes.get(i)).a(317).getIntValue();
					condition = (nodeScope == Scope.BOTH.getValue() || (mode == Direction.FORE && nodeScope == Scope.FOREWORD.getValue()) 
							|| (mode == Direction.BACK && nodeScope == Scope.BACKWARD.getValue()));

				}

				if (!condition)
					return false;
			}
		}

		// The same scope rule is then applied to this node's own property 317.
		return (scope == Scope.BOTH.getValue()
				|| (mode == Direction.FORE && scope == Scope.FOREWORD.getValue())
				|| (mode == Direction.BACK && scope == Scope.BACKWARD.getValue()));
	}

	/**
	 * Only when H() is false: calls b(id, true) for 62, 315 and 61 (and 269 when force is set),
	 * then returns the superclass result; when H() is true it returns false without calling the
	 * superclass.
	 */
	@Override
	public boolean a(boolean propagate, boolean force) {
		boolean willRefresh = !H();

		if (willRefresh) {
			if (force) {
				b(269, true);
			}

			b(62, true);
			b(315, true);
			b(61, true);

			willRefresh = super.a(propagate, force);
		}

		return willRefresh;
	}

	public boolean isDetached() {
		return detached;
	}

	public TreeNode getForewordNode() {
		return forewordNode;
	}

	public TreeNode getBackwardNode() {
		return backwardNode;
	}

	/**
	 * Any direction other than FORE or BACK gives null.
	 */
	public TreeNode getNextNode(Direction direction) {
		if (direction == Direction.FORE)
			return getForewordNode();
		if (direction == Direction.BACK)
			return getBackwardNode();
		return null;
	}

	public String getSubformTaskName() {
		return subformTaskName;
	}

	public boolean isLinked() {
		return (linked);
	}

	public boolean isNoWrap() {
		return noWrap;
	}

	/**
	 * Climbs through S0() while the value is a TreeNode; a null ancestor, or a chain that leaves
	 * TreeNode, gives false.
	 */
	public boolean isDescendantOf(TreeNode ancestor) {
		boolean status = false;
		if (ancestor != null) {
			Object parentObject = S0();

			while (parentObject instanceof TreeNode) {
				if (parentObject == ancestor) {
					status = true;
					break;
				}

				parentObject = ((TreeNode) parentObject).S0();
			}
		}

		return status;
	}

	/**
	 * Starting at this node's own form, which counts as a match, climbs through each task's parent
	 * form until form is found or a task has no parent.
	 */
	public boolean isDescendantOfForm(TreeForm form) {
		boolean status = false;

		TreeForm ancestorForm;
		TreeForm treeForm = (TreeForm) d();

		MiscUtils.setEnabled(form != null);
		ancestorForm = treeForm;

		while (!status && ancestorForm != null) {
			if (form == ancestorForm) {
				status = true;
			} else {
				Task ancestorTask = (Task) ancestorForm.j0();
				if (ancestorTask.getParent() != null) {
					ancestorForm = (TreeForm) ancestorTask.getParent().getForm();
				} else
					break;
			}
		}

		return status;
	}

	/**
	 * True when property 156 maps to CTRL_SUBFORM_NONE and no subform task name is set.
	 */
	@Override
	public boolean j0() {
		return (m0.a(a(156).getIntValue()) == m0.CTRL_SUBFORM_NONE && getSubformTaskName() == null);
	}

	/**
	 * Does nothing unless the owning task's activeNodes() is true.
	 */
	@Override
	protected void b(int propId, l type, boolean value) {
		MiscUtils.setEnabled(Q());

		if (!((Task) d().j0()).activeNodes())
			return;

		int style = a(156).getIntValue();
		// A subform style with no task name only schedules event 545, and only on becoming visible
		// while no refresh is pending and d().a() holds.
		if (subformTaskName == null && m0.a(style) != m0.CTRL_SUBFORM_NONE) {
			if (type == l.PROP_SET_VISIBLE && value && !isRefreshPending() && d().a()) {
				setRefreshPending(true);
				ClientManager.getInstance().getProcessor().dispatch(this, 545);
			}
			return;
		}

		// For a displayed linked task, each node of its form not excluded by y() receives a value,
		// which is dispatched to LocationProvider while the task stays displayed and then stored
		// through node.a.
		if (linkedTask != null && linkedTask.isDisplayed()) {
			setRefreshPending(true);

			// On becoming visible with W0(), v(false) runs and the linked task is attached to Z0()
			// as a child.
			if (type == l.PROP_SET_VISIBLE && value && W0()) {
				v(false);
				((Task) Z0()).attachChild(linkedTask, true);
			}
			
			q form = linkedTask.getForm();
			for (int i = 0; i < form.R(); i++) {
				p node = form.i(i);
				if (!node.y()) {
					// & does not stop early, so b(propId, true) is called even when value is
					// false; a true result is then replaced by n(propId).
					boolean nodeVal = node.b(propId, true) & value;
					if (nodeVal) {
						nodeVal = node.n(propId);
					} 
					if (linkedTask.isDisplayed()) {
						LocationProvider.dispatch(type, node, node.k(false), nodeVal);
					}
					node.a(propId, type, nodeVal);
				}
			}
		}
	}

	/**
	 * Returns the first entry of the given type whose g() is true, or null when j(false) gives no
	 * menu, there are no entries, or none qualifies.
	 */
	public j getMenuEntry(r0 menuType) {
		MgMenu menu = j(false);
		if (menu != null) {
			ArrayList<j> entries = menu.a(menuType);
			if (entries != null && entries.size() > 0) {
				for (int i = 0; i < entries.size(); i++) {
					j entry = entries.get(i);
					if (entry.g())
						return entry;
				}
			}
		}
		return null;
	}

	/**
	 * c(newValue) runs first. Under N0(), the old value is X0() when M() holds and c1() otherwise,
	 * and c(old, new) builds the validation object.
	 */
	public boolean validateAndSetValue(String newValue, boolean apply) {
		c(newValue);
		if (N0()) {
			String oldValue = M() ? X0() : c1();
			y validation;
			// A NullPointerException during validation is rethrown when R0() is non-null;
			// otherwise it is printed and the value counts as accepted.
			try {
				validation = c(oldValue, newValue);
			} catch (NullPointerException e) {
				e.printStackTrace();
				if (R0() != null)
					throw e;
				return true;
			}
			validation.d();
			// A failed validation calls t(false) and rejects the value.
			if (validation.c()) {
				t(false);
				return false;
			}
			r(true);
			Z0().b(false);
			if (apply) {
				// numeric fields keep the entered text
				if (m_2 != null && m_2.getType() == FieldType.NUMERIC && newValue.trim().length() > 0)
					validation.c(newValue);
				applyValidatedValue(validation);
			}
		} else if (b(52, false) && k1() && s() == m.CTRL_TYPE_TEXT) {
			GuiManager.showError(Z0(), CommandIds.MANDATORY_FIELD, false);
			return false;
		}
		return true;
	}

	/**
	 * Skipped when D() holds. A null result on a nullable field shows that field's null value (the
	 * vector null value for BLOB_VECTOR); any other result is formatted through f(value).
	 */
	private void applyValidatedValue(y validation) {
		if (D())
			return;

		boolean isNull = validation.k();
		String value = validation.i();
		String displayValue = isNull && m_2 != null && m_2.isNullable()
				? (m_2.getType() == FieldType.BLOB_VECTOR ? m_2.getNullVectorValue() : m_2.getNullValue())
				: f(value);
		if (displayValue != null) {
			// The holder is updated only when the text differs from c1(), J0() holds, or the null
			// state changed; under w(), the display text is then read back from the holder.
			if (m_2 != null && (!value.equals(c1()) || J0() || G != isNull)) {
				((MgFormatedData) m_2).setValue(displayValue, isNull, true, true, false);
				if (w())
					displayValue = ((MgFormatedData) m_2).getDisplayValue(false);
			}
			// For a null on a nullable field the raw validated value is passed on instead of the
			// display text, and G records the new null state.
			a(m_2 == null || !isNull || !m_2.isNullable() ? displayValue : value, Boolean.valueOf(isNull), false);
			G = isNull;
			s(false);
		}
	}
}
