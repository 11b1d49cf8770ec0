/*
 * Lets tree nodes change ControlBase's behavior by overriding short-named methods. Most of
 * ControlBase's hooks are overridden as final and only forward to a short-named method, whose
 * default implementation calls the superclass again. The protected mirror fields are copied from
 * ControlBase's state by sync, which runs after construction and after each call that can change
 * that state, so a subclass can read them without calling ControlBase. The last group of methods
 * are one-line aliases of ControlBase's getters and setters.
 */
package com.torrazo.unipaas.management.gui;

import app.data.MgFormatedData;
import app.rtf.FieldType;
import app.util.xml.XmlParser;
import app.ui.tree.ControlInfo;

import com.torrazo.unipaas.gui.ControlKind;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.l;
import com.torrazo.unipaas.gui.m;

import engine.core.manager.data.fields.DataField;
import engine.core.manager.data.tasks.TaskContext;
import engine.core.util.ItemLimit;

import java.util.ArrayList;

/**
 * Short names of ControlBase, as the tree nodes use them. The hooks a node overrides (a, g, b0,
 * b, a0, f, d, j0, c0) are called from ControlBase's own hooks; the fields mirror ControlBase's
 * state: R properties, m_2 field, o_2/n_2 node id fields, G null value, E visibility, L parent
 * table, r sibling controls.
 */
public abstract class p extends ControlBase {
	protected w R;
	protected DataField m_2;
	protected MgFormatedData n_2;
	protected MgFormatedData o_2;
	/**
	 * G is refreshed on every sync, but sync never touches E: E keeps its default false until a
	 * visibility command passes through applyBoolProperty.
	 */
	protected boolean G;
	protected boolean E;
	protected ControlBase L;
	protected ArrayList<ControlBase> r;

	/**
	 * This constructor does not call sync, so the mirror fields stay null or false until the first
	 * state-changing call.
	 */
	protected p() {
	}

	protected p(m kind, q form, int parentIndex) {
		super((ControlKind) kind, (FormBase) form, parentIndex);
		// Sync must run after the superclass constructor so the mirrors start out holding the
		// state it set up.
		sync();
	}

	private void sync() {
		R = properties;
		m_2 = boundField;
		// A node id field is mirrored only when it is an MgFormatedData; any other kind leaves the
		// mirror null.
		o_2 = nodeIdField instanceof MgFormatedData ? (MgFormatedData) nodeIdField : null;
		n_2 = parentNodeIdField instanceof MgFormatedData ? (MgFormatedData) parentNodeIdField : null;
		G = nullValue;
		L = parentTable;
		r = siblingControls;
	}

	// ControlBase hooks routed to the short names

	@Override
	protected final boolean setAttribute(String name, String value) {
		// A subclass may override a(name, value); sync runs afterwards because the attribute may
		// have replaced the bound field or a property.
		boolean done = a(name, value);
		sync();
		return done;
	}

	// beside ControlBase's attributes: exp (the expression giving the value), datatype (a FieldType
	// letter) and picture
	protected boolean a(String name, String value) {
		// ControlBase handles the attribute first, so a name it accepts never reaches the checks
		// below; for datatype, only the value's first character is passed to FieldType.fromCode.
		if (super.setAttribute(name, value))
			return true;
		if (name.equals("exp"))
			setExpressionId(XmlParser.toInt(value));
		else if (name.equals("datatype"))
			setFieldType(FieldType.fromCode(value.charAt(0)));
		else if (name.equals("picture"))
			setPictureString(value, 0);
		else
			return false;
		// Returning false means no level recognised the name.
		return true;
	}

	@Override
	protected final boolean initInnerObject(String tagName) {
		// The result of g is returned unchanged; sync only picks up any state the inner tag
		// created.
		boolean more = g(tagName);
		sync();
		return more;
	}

	protected boolean g(String tagName) {
		return super.initInnerObject(tagName);
	}

	@Override
	public final void fillData(FormBase form, int index) {
		a(form, index);
		sync();
	}

	/**
	 * The form parameter is typed q, so it is cast back to FormBase before going to ControlBase.
	 */
	public void a(q form, int index) {
		super.fillData((FormBase) form, index);
	}

	@Override
	protected final ItemLimit getItemLimit() {
		return b0();
	}

	protected ItemLimit b0() {
		return super.getItemLimit();
	}

	@Override
	protected final void applyToSubform(int id, ControlType command, boolean value) {
		b(id, command, value);
	}

	protected void b(int id, l command, boolean value) {
		super.applyToSubform(id, (ControlType) command, value);
	}

	@Override
	public final FormBase getSubform() {
		// a0 returns a q, and this override casts it back to FormBase for ControlBase's signature.
		return (FormBase) a0();
	}

	public q a0() {
		return super.getSubform();
	}

	@Override
	protected final void refreshListItems(int rowIndex, boolean reload) {
		f(rowIndex, reload);
	}

	protected void f(int rowIndex, boolean reload) {
		super.refreshListItems(rowIndex, reload);
	}

	@Override
	public final boolean canEdit(boolean checkEnabledAndVisible, boolean checkParkability) {
		return a(checkEnabledAndVisible, checkParkability);
	}

	public boolean a(boolean checkEnabledAndVisible, boolean checkParkability) {
		return super.canEdit(checkEnabledAndVisible, checkParkability);
	}

	// a node decides itself whether it can be parked on (d)
	@Override
	protected final boolean hasCustomPark() {
		return true;
	}

	@Override
	protected final boolean customCanPark(boolean checkInput) {
		return d(checkInput);
	}

	public boolean d(boolean checkInput) {
		// Parking is allowed only when the caller asks for an input check and the control is an
		// input kind; with checkInput false the result is always false.
		return checkInput && isInputKind();
	}

	@Override
	public final boolean shouldSendVisibility() {
		return j0();
	}

	public boolean j0() {
		return super.shouldSendVisibility();
	}

	@Override
	public final void afterCreate() {
		c0();
	}

	public void c0() {
		super.afterCreate();
	}

	// state changes that the mirrored fields follow

	@Override
	public void setProperty(int id, String value) {
		// Each setter below calls the superclass first and then syncs, so the mirrors show the
		// state after the change.
		super.setProperty(id, value);
		sync();
	}

	@Override
	public void setField(DataField field) {
		super.setField(field);
		sync();
	}

	@Override
	public void setFieldById(String fieldId) {
		super.setFieldById(fieldId);
		sync();
	}

	@Override
	public void setNodeIdField(String fieldId) {
		super.setNodeIdField(fieldId);
		sync();
	}

	@Override
	public void setParentNodeIdField(String fieldId) {
		super.setParentNodeIdField(fieldId);
		sync();
	}

	@Override
	public void setValueAndRefresh(String newValue, Boolean isNull, boolean fromUser) {
		super.setValueAndRefresh(newValue, isNull, fromUser);
		sync();
	}

	@Override
	public void restoreState(String value, String displayValue, boolean isNull, boolean flag) {
		super.restoreState(value, displayValue, isNull, flag);
		sync();
	}

	@Override
	public void setNullValue(boolean nullValue) {
		super.setNullValue(nullValue);
		sync();
	}

	@Override
	public void setSiblingControls(ArrayList<ControlBase> siblings) {
		super.setSiblingControls(siblings);
		sync();
	}

	@Override
	public void applyBoolProperty(int id, ControlType command, boolean value, boolean send) {
		super.applyBoolProperty(id, command, value, send);
		// Only a visibility command updates E; other boolean properties leave it unchanged.
		if (command == ControlType.PROP_SET_VISIBLE)
			E = isVisible();
	}

	// short names of ControlBase's members

	public ControlInfo a(int id) {
		return getProperty(id);
	}

	public boolean b(int id, boolean defaultValue) {
		return getPropertyBool(id, defaultValue);
	}

	public void a(int id, l command, boolean value) {
		applyToChildren(id, (ControlType) command, value);
	}

	public void a(String value, Boolean isNull, boolean fromUser) {
		setValueAndRefresh(value, isNull, fromUser);
	}

	/**
	 * d and b1 both return getForm(), typed as q and as FormBase respectively; Z0 and getTask
	 * below are also the same call.
	 */
	public q d() {
		return getForm();
	}

	public FormBase b1() {
		return getForm();
	}

	public TaskContext Z0() {
		return getTaskContext();
	}

	public TaskContext getTask() {
		return getTaskContext();
	}

	public Object S0() {
		return getValueObject();
	}

	public MgFormatedData G0() {
		// Returns null unless the bound field is an MgFormatedData; R0 returns the field whatever
		// its type.
		DataField field = getField();
		return field instanceof MgFormatedData ? (MgFormatedData) field : null;
	}

	public DataField R0() {
		return getField();
	}

	public int F0() {
		return getLayoutIndex();
	}

	public int k(boolean includeRowControl) {
		return getRowIndexFor(includeRowControl);
	}

	public boolean n(int id) {
		return checkParentsProperty(id);
	}

	public boolean y() {
		return isFirstRefresh();
	}

	public ControlKind s() {
		return getKind();
	}

	public boolean M() {
		return isRichText();
	}

	public boolean T() {
		return isTextual();
	}

	public boolean V() {
		return isRowControl();
	}

	public boolean Q() {
		return isSubform();
	}

	public boolean H() {
		return isHidden();
	}

	public boolean D() {
		return isDisplayOnly();
	}

	public boolean w() {
		return isNumericText();
	}

	public boolean l1() {
		return isTextInput();
	}

	public boolean I1() {
		return isVisible();
	}

	public boolean k1() {
		return isModifiable();
	}

	public boolean J0() {
		return isForceDisplay();
	}

	public boolean N0() {
		return isModified();
	}

	public boolean W0() {
		return isFixedLayout();
	}

	public void v(boolean value) {
		setFixedLayout(value);
	}

	/**
	 * r and t both call setModified with the same argument.
	 */
	public void r(boolean modified) {
		setModified(modified);
	}

	public void t(boolean modified) {
		setModified(modified);
	}

	public void s(boolean forceDisplay) {
		setForceDisplay(forceDisplay);
	}

	public String X0() {
		return getRawText();
	}

	public String c1() {
		return getRawValue();
	}

	public String f(String value) {
		return formatValue(value);
	}

	public void c(String value) {
		checkValueChanged(value);
	}

	public y c(String oldValue, String newValue) {
		return setHint(oldValue, newValue);
	}

	public void w1() {
		resetDisplayCache();
	}

	public void g0() {
		refresh();
	}

	public MgMenu j(boolean create) {
		return getContextMenu(create);
	}

	// menus are offered when the control's task has them
	public boolean isMenuAllowed() {
		// Asks the control's task context, so it needs a task to be present.
		return getTaskContext().hasMenus();
	}

	// the control's form is shown and not closing
	public boolean hasCurrentRecord(boolean checkEnabledAndVisible, boolean checkParkability) {
		// Only the form is checked, not the two flags: the result is false when the form is null,
		// not yet initialized, or closing.
		return getForm() != null && getForm().isInitialized() && !getForm().isClosing();
	}
}
