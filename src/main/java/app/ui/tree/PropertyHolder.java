package app.ui.tree;

import app.rtf.FieldType;

import com.torrazo.unipaas.gui.ControlKind;
import com.torrazo.unipaas.gui.ControlType;

import engine.core.gui.props.ParentForm;
import engine.core.gui.props.PropertyValue;

/**
 * What the GUI layer knows of a control: its kind, data type, name (property 1), layer (property
 * 2: tab page or column number), style (property 51) and which kind of view it needs.
 */
public abstract class PropertyHolder {
	private ControlKind kind;
	protected FieldType fieldType = FieldType.NONE;
	private ParentForm parentForm;
	private boolean copied;
	private boolean tableChild;

	public abstract PropertyValue getProperty(int id);

	public abstract boolean hasContainer();

	public ControlKind getKind() {
		return kind;
	}

	public void setKind(ControlKind kind) {
		this.kind = kind;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public String getName() {
		PropertyValue prop = getProperty(1);
		return prop != null ? prop.getText() : null;
	}

	public int getLayer() {
		PropertyValue prop = getProperty(2);
		return prop != null ? prop.getInt() : 0;
	}

	public int getColumnNumber() {
		return getLayer();
	}

	public PropertyValue getStyle() {
		return getProperty(51);
	}

	public PropertyValue getCheckBoxStyle() {
		return getStyle();
	}

	// true for a button showing images
	public boolean getButtonStyle() {
		return isAutoSize();
	}

	// the scroll and wrap setting of an edit control
	public PropertyValue getEditInfo() {
		return getProperty(455);
	}

	public boolean getBooleanProperty(int id) {
		PropertyValue prop = getProperty(id);
		return prop != null && prop.isTrue();
	}

	public ParentForm getParentForm() {
		return parentForm;
	}

	protected void setParentForm(ParentForm parentForm) {
		this.parentForm = parentForm;
	}

	public boolean isCopied() {
		return copied;
	}

	protected void setCopied(boolean copied) {
		this.copied = copied;
	}

	// a control repeated in each row of a table
	protected void setTableChild(boolean tableChild) {
		this.tableChild = tableChild;
	}

	public boolean isIndexed() {
		return tableChild;
	}

	public ControlType getCreateCommand() {
		switch (kind) {
			case CTRL_TYPE_TEXT:
			case CTRL_TYPE_RICH_EDIT:
			case CTRL_TYPE_RICH_TEXT:
				return ControlType.CREATE_EDIT;
			case CTRL_TYPE_BUTTON:
				return ControlType.CREATE_BUTTON;
			case CTRL_TYPE_IMAGE:
			case CTRL_TYPE_SB_IMAGE:
				return ControlType.CREATE_IMAGE;
			case CTRL_TYPE_CHECKBOX:
				return ControlType.CREATE_CHECK_BOX;
			case CTRL_TYPE_COMBO:
			case CTRL_TYPE_LIST:
				return ControlType.CREATE_COMBO_BOX;
			case CTRL_TYPE_TABLE:
				return ControlType.CREATE_TABLE;
			case CTRL_TYPE_COLUMN:
				return ControlType.CREATE_COLUMN;
			case CTRL_TYPE_BROWSER:
				return ControlType.CREATE_BROWSER;
			case CTRL_TYPE_GROUP:
			case CTRL_TYPE_CONTAINER:
			case CTRL_TYPE_FRAME_SET:
			case CTRL_TYPE_FRAME_FORM:
				return ControlType.CREATE_GROUP;
			case CTRL_TYPE_SUBFORM:
				return ControlType.CREATE_SUB_FORM;
			case CTRL_TYPE_TAB:
				return ControlType.CREATE_TAB;
			case CTRL_TYPE_RADIO:
				return ControlType.CREATE_RADIO_CONTAINER;
			default:
				return ControlType.CREATE_LABEL;
		}
	}

	public boolean isTextual() {
		return kind == ControlKind.CTRL_TYPE_TEXT;
	}

	public boolean isRichText() {
		return kind == ControlKind.CTRL_TYPE_RICH_EDIT;
	}

	public boolean isTable() {
		return kind == ControlKind.CTRL_TYPE_TABLE;
	}

	public boolean isColumn() {
		return kind == ControlKind.CTRL_TYPE_COLUMN;
	}

	public boolean isSubform() {
		return kind == ControlKind.CTRL_TYPE_SUBFORM;
	}

	public boolean isFrameSet() {
		return kind == ControlKind.CTRL_TYPE_FRAME_SET;
	}

	public boolean isFrameForm() {
		return kind == ControlKind.CTRL_TYPE_FRAME_FORM;
	}

	public boolean isListBox() {
		return kind == ControlKind.CTRL_TYPE_LIST;
	}

	// a tree control: one per node row
	public boolean isRowControl() {
		return kind == ControlKind.CTRL_TYPE_TREE;
	}

	// a check box, whose value is its check state
	public boolean isWithValueMode() {
		return kind == ControlKind.CTRL_TYPE_CHECKBOX;
	}

	// a button: its caption and picture are encoded before they are sent
	public boolean isEscaped() {
		return kind == ControlKind.CTRL_TYPE_BUTTON;
	}

	// a button showing the images of its image list (property 88)
	public boolean isAutoSize() {
		return isEscaped() && getProperty(88) != null;
	}

	// an image control, showing a file or a BLOB
	public boolean isLinkedToTable() {
		return kind == ControlKind.CTRL_TYPE_IMAGE;
	}

	// radio buttons: items with captions
	public boolean isUrl() {
		return kind == ControlKind.CTRL_TYPE_RADIO;
	}

	// a tab control: items are its pages
	public boolean isIndexedRow() {
		return kind == ControlKind.CTRL_TYPE_TAB;
	}

	public boolean isChoiceList() {
		return kind == ControlKind.CTRL_TYPE_COMBO || kind == ControlKind.CTRL_TYPE_LIST;
	}

	// the value is the index of the selected item
	public boolean hasRowIndex() {
		return isUrl() || isIndexedRow() || isChoiceList();
	}

	// a control with items (choices, radio buttons, tab pages); they may come from a data source too
	public boolean hasItemCatalog() {
		return hasRowIndex();
	}

	public boolean isContainer() {
		return kind == ControlKind.CTRL_TYPE_CONTAINER || kind == ControlKind.CTRL_TYPE_GROUP;
	}

	public boolean isLayoutContainer() {
		return isContainer() || isFrameSet() || isFrameForm();
	}

	public boolean isContainerKind() {
		return isLayoutContainer() || isSubform() || isTable() || isColumn();
	}

	public boolean isInContainer() {
		return hasContainer();
	}

	// a label: shown, never parked on or modified
	public boolean isSelectable() {
		return kind == ControlKind.CTRL_TYPE_LABEL;
	}

	// controls that hold no value
	public boolean isDisplayOnly() {
		return isContainerKind() || kind == ControlKind.CTRL_TYPE_LINE || kind == ControlKind.CTRL_TYPE_STATUS_BAR;
	}

	// controls the user cannot type in
	public boolean isStaticKind() {
		return isDisplayOnly() || isSelectable() || isLinkedToTable() || kind == ControlKind.CTRL_TYPE_SB_LABEL
				|| kind == ControlKind.CTRL_TYPE_SB_IMAGE;
	}

	// controls the user may use without a field
	public boolean isUnboundInput() {
		return isEscaped() || isIndexedRow();
	}

	public boolean isFocusable() {
		return !isStaticKind();
	}
}
