package com.torrazo.unipaas.management.gui;

import com.magic.java.elemnts.Holder;
import com.magic.java.elemnts.StringUtils;
import com.torrazo.unipaas.gui.AutoFit;
import com.torrazo.unipaas.gui.CheckState;
import com.torrazo.unipaas.gui.ControlAttr;
import com.torrazo.unipaas.gui.ControlKind;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.FramesetStyle;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.ScrollFlag;
import com.torrazo.unipaas.gui.SelectMode;
import com.torrazo.unipaas.gui.ViewBounds;
import com.torrazo.unipaas.gui.low.WindowLayoutHandler;

import engine.core.StateStack;
import app.ui.tree.PropertyHolder;
import engine.core.gui.props.PropertyValue;
import engine.core.manager.AppContext;
import app.menu.ErrorReporter;
import app.menu.LocationProvider;
import engine.core.manager.data.fields.DataField;
import engine.core.manager.data.fields.DataFormat;
import engine.core.manager.data.fields.FieldPicture;
import engine.core.manager.data.fields.ItemCatalog;
import engine.core.manager.data.fields.ItemSource;
import engine.core.manager.data.fields.ListBuilder;
import engine.core.manager.data.fields.NumericValue;
import engine.core.manager.data.tasks.TaskContext;
import engine.core.manager.links.LinkInfo;
import app.rtf.FeatureFlags;
import app.rtf.FieldType;
import engine.core.util.ItemLimit;
import app.rtf.Logger;
import app.rtf.MiscUtils;
import engine.core.util.NumberParser;
import engine.core.util.ServerMode;
import engine.core.util.TextUtils;
import engine.core.util.TypeCheck;
import app.util.xml.XmlParser;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ControlBase extends PropertyHolder implements ControlContract {

	protected StateStack rowColumnIndexes;
	protected StateStack valueFlags;

	protected StateStack indexMap;
	protected StateStack itemLists;

	protected StateStack itemValues;
	protected StateStack itemValueArrays;

	protected StateStack checkFlags;
	protected StateStack displayLists;
	protected StateStack displayValues;

	protected DataField boundField;

	private ArrayList<ControlBase> childControls = new ArrayList<ControlBase>();
	protected Picture picture;
	protected PropertySet properties;

	// index of the control
	protected int index;

	private FormBase form;
	private String pictureString;
	private String tag;
	protected DataField nodeIdField;
	protected DataField parentNodeIdField;
	private LinkInfo sourceTable;
	protected ArrayList<ControlBase> siblingControls;

	private boolean needsLayout = true;
	private boolean itemsValid;
	private boolean horAlignInherited; // indicate whether horizontal align property is set or inherit from
										// parent.
	protected boolean suppressEvents;
	private boolean readOnlyMode;
	protected boolean nullValue;
	private boolean forceDisplay;
	private boolean modified;
	private boolean forceNewHint;
	private String lastPictureKey;
	private boolean itemsRequested;
	private String displayText;
	protected int expressionId;

	private int columnIndex = -2;
	private int containerIndex = -1;
	private int linkedIndex = -1;

	private boolean readOnly;
	private boolean fixedLayout;
	private boolean alignRight;

	protected  ControlBase parentTable; // parent table (only for elements in table).

	private ControlHint hint;
	private boolean dataControl;

	private String rawText;

	protected ControlBase() {

		this.rawText = "";
	}

	private int getRowIndex() {
		return isIndexed() ? getForm().getCurrentLine() : 0;
	}

	private int getRowColumnIndex() {
		int rowIndex = getRowIndex();
		Object result = rowColumnIndexes.get(rowIndex);
		if (result == null) {
			result = -2;
			rowColumnIndexes.set(rowIndex, result);
		}

		return (int) result;
	}

	private void setRowPlacement() {
		MiscUtils.setEnabled(isTable());
		boolean rowPlacement = false;

		try {
			rowPlacement = getProperty(572).isTrue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (rowPlacement) {
			LocationProvider.send(ControlType.PROP_SET_ROW_PLACEMENT, this, 0, rowPlacement);
		}
	}

	private void applyOrgRowHeight() {
		MiscUtils.setEnabled(isTable());
		try {
			String orgHeightString = getProperty(80).getText();
			int orgHeight = Integer.parseInt(orgHeightString);

			// Convert size to the actual size
			int height = form.toOrgWidth(orgHeight, false);

			LocationProvider.send(ControlType.SET_TABLE_ORG_ROW_HEIGHT, this, 0, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the display text to the control.
	 */
	private void updateDisplayText() {
		MiscUtils.setEnabled(MiscUtils.isWorkThread());
	
		int rowIndex = getRowIndexFor(true);

		String displayText = this.displayText;
		if (isEscaped()) {
			displayText = ErrorReporter.encode(displayText);
		}

		if (boundField == null) {
			LocationProvider.send(ControlType.PROP_SET_TEXT, this, rowIndex, displayText, 0);
		} else {
			try {
				LocationProvider.send(ControlType.PROP_SET_TEXT, this, rowIndex, displayText, boundField.getValue(false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateUrl() {
		LocationProvider.send(ControlType.PROP_SET_URL, this, 0, this.displayText, 0);
	}

	private boolean isTreeNode() {
		return hasProperty(256) || hasProperty(257)
				|| hasProperty(258) || hasProperty(290);
	}

	private int getTrimmedLength() {
		int length = picture.getCharCount();

		while (length > 0
				&& !picture.isSignificantAt(length - 1))
			length--;

		return length;
	}

	/**
	 * fill the items values.
	 */
	private void refreshItems(int rowIndex) {

		String backSlash = "\\\\";
		String minus = "\\-";
		String comma = "\\,";
		String[] patterns = new String[] {backSlash, minus, comma};
		String[] replacements = new String[] {"XX", "XX", "XX"};
		TaskContext context = getTaskContext();
		ItemSource catalog = context.getCatalog();
		ItemCatalog descriptor = catalog.getItemCatalog(columnIndex);
		int rowColumnIndex = hasItemCatalog() ? getRowColumnIndex() : columnIndex;

		boolean fillItemsFromDic;
		try {
			if (itemValues.get(rowIndex) != null && (!isDataControl() || rowColumnIndex == columnIndex)) {
				itemsValid = true;
				return;
			}
			String[] catalogItems = descriptor.getItems();

			PropertyValue items = getProperty(303);

			PropertyValue originalItems = getProperty(45);

			String strItems = (items != null) ? items.getString() : null;
			String orgItems = "";
			if (originalItems != null) {
				orgItems = originalItems.getString();
			}

			if (orgItems == null || TextUtils.trim(orgItems).length() == 0) {
				orgItems = "";
			}

			if (strItems == null || TextUtils.trim(strItems).length() == 0) {
				if (!isDataControl() || catalogItems == null || catalogItems.length == 0)
					strItems = orgItems;
				else
					strItems = "";
				orgItems = strItems;
				fillItemsFromDic = true;
			} else {
				fillItemsFromDic = false;
			}

			if (fieldType == FieldType.NUMERIC) {
				orgItems = TextUtils.replace(orgItems, "\\-", "-");
			}
			// escaped separators are masked so that the lists can be split on commas
			String maskedOrgItems = TextUtils.replaceAll(orgItems, patterns, replacements);
			String[] arrOrgItems = TextUtils.split(maskedOrgItems, ",");
			int orgLength = (maskedOrgItems.equals("") ? 0 : arrOrgItems.length);

			String maskedItems = TextUtils.replaceAll(strItems, patterns, replacements);
			String[] arrItems = TextUtils.split(maskedItems, ",");
			int itemsLength = (maskedItems.equals("") ? 0 : arrItems.length);
			if (orgLength != itemsLength && itemsLength != 0) {
				String logMessage = "The number of items in the items list and display list does not match";
				if (getName() != null && getName().length() > 0) {
					logMessage = "The number of items in the items list and display list does not match for control: "
							+ getName();
				}
				ErrorReporter.warn(logMessage);
				strItems = orgItems;
				fillItemsFromDic = true;
			}

			String[] rowValues = new String[orgLength];
			itemValues.set(rowIndex, rowValues);

			if ((fieldType == FieldType.NUMERIC) || (fieldType == FieldType.DATE) || (fieldType == FieldType.TIME)) {
				NumericValue[] valueArrays = new NumericValue[orgLength];
				itemValueArrays.set(rowIndex, valueArrays);
			}
			String[] arrayItems = splitValues(strItems, true, !fillItemsFromDic);

			displayValues.set(rowIndex, arrayItems);

			String[] displayItems = splitValues(strItems, true, !fillItemsFromDic);
			displayLists.set(rowIndex,displayItems);
			int maxColumnSize = -1;
			if (getField() != null) {
				maxColumnSize = getField().getSize();
			}
			int itemBeginIndex = 0;
			boolean continueLoop = true;
			
			for (int i = 0; (i < orgLength) && continueLoop; ++i) {
				String actStr, dispStr;
				int indexOfComma;
				indexOfComma = maskedOrgItems.indexOf(',', itemBeginIndex);
				if (indexOfComma == itemBeginIndex) {
					actStr = dispStr = "";
				} else if (indexOfComma == -1) {
					actStr = orgItems.substring(itemBeginIndex);
					dispStr = maskedOrgItems.substring(itemBeginIndex);

				} else {
					actStr = orgItems.substring(itemBeginIndex, indexOfComma);
					dispStr = maskedOrgItems.substring(itemBeginIndex, indexOfComma);
				}
				itemBeginIndex = indexOfComma + 1;

				switch (fieldType) {
				case ALPHA:
				case MEMO:
				case UNICODE:
				case BLOB_VECTOR:
					// Build from the display string the actual string (where there is back slash put space)
					actStr = TextUtils.unescape(actStr);
					dispStr = TextUtils.unescape(dispStr);
					if (dispStr.indexOf('\\') >= 0) {
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < dispStr.length(); j++) {
							if (dispStr.charAt(j) != '\\') {
								sb.append(actStr.charAt(j));
							} else if (j == dispStr.length() - 1) {
								sb.append(' ');
							}
						}
						actStr = sb.toString();
					}
					actStr = TextUtils.removeChar(actStr, '\u0005');
					if (isUrl() || isIndexedRow()) {
						actStr = removeAmpersands(new StringBuilder(actStr));
					}
					if (FeatureFlags.isDbcs() && (fieldType == FieldType.ALPHA)) {
						if (maxColumnSize != -1 && FeatureFlags.byteLength(actStr) > maxColumnSize) {
							actStr = FeatureFlags.truncateBytes(actStr, maxColumnSize);
						}
					} else if (maxColumnSize != -1 && actStr.length() > maxColumnSize) {
						actStr = actStr.substring(0, maxColumnSize);
					}
					rowValues[i] = actStr;
					break;

				case NUMERIC:
				case DATE:
				case TIME:
					Picture pic = Picture.buildPicture(fieldType, actStr, context.getCharSet());

					// stop when the item value string can't be parsed
					continueLoop = isValidNumber(actStr);
					rowValues[i] = ValueFormatter.getInstance().format(actStr.trim(), orgItems, pic, context.getCharSet(), DataFormat.DEFAULT_CHAR);
					NumericValue nv[] = (NumericValue[])itemValueArrays.get(rowIndex);
					nv[i] = new NumericValue(rowValues[i]);
				break;

				case BOOLEAN:
					rowValues[i] = Integer.toString(1 - i); // if 0 then 1, if 1 then 0. reverse order!
					break;

				default:
					break;
				}
			}
			if (!continueLoop) {
				resetRowValues(rowIndex);
			}
			itemsValid = continueLoop;
		} catch (Exception e) {
			itemsValid = false;
			resetRowValues(rowIndex);
		}
	}

	private void addTreeImages() {
		if (getProperty(88) == null) {
			if (isTreeNode()) {
				setProperty(88, "@treeimages");
			}
		}
	}

	/**
	 * set default property values.
	 */
	private void applyDefaults() {
		getProperty(61);
		if (isAutoSize()) {
			getProperty(51);
		}
		if (isRowControl() && (getRowIndexFor(true) == 1)) {
			addTreeImages();
		}
		if (isSelectable()) {
			setProperty(315, "0");
			setProperty(53, "0");
		}
		if (isTable()) {
			getProperty(77);
		}
	}

	private void fillName() {
		String s = AppContext.xmlParser().getText();

		int indexOfPos = s.indexOf(">", AppContext.xmlParser().getPosition());

		if ((indexOfPos == -1) || (indexOfPos >= AppContext.xmlParser().getText().length())) {
			ErrorReporter.report("in MgControlBase.FillName() out of string bounds");
			return;
		}
		s = AppContext.xmlParser().substringFromPos(indexOfPos);

		int offset = s.indexOf("control");
		AppContext.xmlParser().advance(offset + "control".length());
		ArrayList<String> attributes = XmlParser.splitTrimmedTokens(AppContext.xmlParser().substringFromPos(indexOfPos), "\"");

		// attributes come as name/value pairs
		for (int i = 0; i < attributes.size(); i += 2) {
			setAttribute(attributes.get(i), attributes.get(i + 1));
		}
		AppContext.xmlParser().setPosition(indexOfPos + 1);
	}

	private ControlHint newHint() {
		ControlHint result = this.hint;
		if (result == null) {
			result = new ControlHint(this.displayText, this.displayText, tag, picture, this);
		} else {
			result = new ControlHint(this.hint);
		}
		return result;
	}

	private void refreshFormattedValue()
	{
		if (isLinkedToTable() && getFieldType() == FieldType.BLOB || isAutoSize())
		{
			setValue(StringUtils.trimChars(getRawValue(), new Character[0]));
		}
		else
		{
			int length = getTrimmedLength();

			if (displayText.length() > length)
			{
				String tailStr = displayText.substring(length);

				setValue(displayText.substring(0, length));

				String suffix = TextUtils.trim(tailStr);
				setValue(displayText + suffix);
			}
			if (isTextual() && (getFieldType() == FieldType.NUMERIC))
			{
				setValue(StringUtils.trimChars(getRawValue(), new Character[0]));
			}
		}
	}

	// calculate the actual size of the controls's table column from the org size
	private void applyColumnOrgWidth() {
		String orgWidthString = getProperty(23).getText();
		int orgWidth = Integer.parseInt(orgWidthString);

		// Convert size to the actual size
		int width = getForm().toOrgWidth(orgWidth, true);

		LocationProvider.send(ControlType.SET_COLUMN_ORG_WIDTH, this, 0, width);
	}

	private boolean hasProperty(int id) {
		PropertyValue prop = getProperty(id);
		return (prop != null) && ((prop.isSet()) || (prop.getInt() != 0));
	}

	public void clearRowAt(int rowIndex) {
		itemLists.setSize(rowIndex);
		valueFlags.setSize(rowIndex);
		checkFlags.setSize(rowIndex);
		displayLists.setSize(rowIndex);
		displayValues.setSize(rowIndex);
		itemValues.setSize(rowIndex);
		indexMap.setSize(rowIndex);
		itemValueArrays.setSize(rowIndex);
		if (hasItemCatalog())
		{
			rowColumnIndexes.setSize(rowIndex);
		}

		properties.setRowCount(rowIndex);
	}

	protected int getFirstIndex() {
		return hasRowIndex() ? getSelectedArray(getCurrentIndexes())[0] : 0;
	}

	// Update image data for image control
	public void updateImageData() {
		String imageName = displayText;
		if (imageName == null) {
			imageName = "";
		}
		PropertyValue autoExpandProperty = getProperty(89);

		if (getFieldType() == FieldType.BLOB) {
			try {
				// get the image control data as BLOB
				LocationProvider.send(ControlType.PROP_SET_IMAGE_DATA, this, getRowIndexFor(false), DataFormat.encode(imageName),
						autoExpandProperty.getInt());
			} catch (Exception e) {
				Logger.get().log(e);
			}
		} else {
			setImageFile(imageName);
		}
	}

	protected void clearDefaultAt() {		
		this.valueFlags.set(getRowIndexFor(true), null);
	}

	/**
	 * Whether the control uses the default alignment.
	 */
	@Override
	public boolean isDefaultAlignment() {
		if (isTextual()) {
			// 0 - not default alignment; 1 - default alignment
			if ((getProperty(671) == null) || (getProperty(671).getInt() == 1)	) {
				PropertyValue translationTable = getProperty(573);
				if (translationTable != null) {
					String[] temp = translationTable.getValues();
					for (String pair : temp) {
						String[] vals = pair.split("=");
						if (vals.length < 2)
							continue;
						String stType = vals[0];
						String stValue = vals[1];
						if (ControlAttr.fromString(stType) == ControlAttr.DEFAULTALIGNMENT) {
							return stValue.equalsIgnoreCase("y");
						}
					}
				}
				return true;
			} else if(getProperty(671).getInt() != 0)
				return true;
		}
		return false;
	}

	protected ItemCatalog getColumnDescriptor() {
		ItemSource catalog = getTaskContext().getCatalog();
		if (columnIndex == -2) {
			return (fieldType == FieldType.BLOB_VECTOR) ? catalog.getVectorCatalog() : catalog.getDefaultCatalog();
		}
		
		if (columnIndex > -1) {
			return catalog.getItemCatalog(columnIndex);
		}
		return null;
	}

	public String getTypeName() {
		return FieldPicture.getDefaultValue(fieldType);
	}

	public int getLayoutIndex() {
		return index;
	}

	public DataField getField() {
		return boundField;
	}

	/**
	 * @return true if the control is of type text and it is also numeric field
	 */
	public boolean isNumericText() {

		return getKind() == ControlKind.CTRL_TYPE_TEXT && getField() != null
				&& (getField().getType() == FieldType.DATE || getField().getType() == FieldType.TIME || getField().getType() == FieldType.NUMERIC);
	}

	 /**
	 * @return the horAlignInherited
	 */
	public final boolean isHorAlignInherited() {
		return horAlignInherited;
	}

	public final boolean isAlignRight() {
		return alignRight;
	}

	public boolean isSimpleAlpha() {
		if (isNullable()) {
			switch (fieldType) {
			case ALPHA:
			case MEMO:
			case UNICODE: {
				boolean isEditable = !(properties.contains(85) && getBoolProperty(85, false));
				if (isEditable && !(isReadOnlyMode()) && this.picture.getCharCount() == this.picture.getLength())
				{
					return true;
				} else {
					break;
				}
			}
			default: {
				break;
			}
			}
		}

		return false;
	}

	/**
	 * @return the forceDisplay
	 */
	public final boolean isForceDisplay() {
		return forceDisplay;
	}

	/**
	 * @return the childControls
	 */
	protected ArrayList<ControlBase> getChildControls() {
		return childControls;
	}

	public String getDisplayValue() {
		return formatValue(getRawValue());
	}

	public final boolean isModified() {
		return modified;
	}

	public DataField getNodeIdField() {
		return nodeIdField;
	}

	public FieldPicture getParentNodeIdField() {
		return parentNodeIdField;
	}

	public int getColumnWidth() {
		String orgWidthString = getProperty(23).getText();
		return Integer.parseInt(orgWidthString);
	}

	/**
	 * @return the picture
	 */
	public Picture getPicture() {
		return picture;
	}

	public Object getValueObject() {
		Object valueObj = getForm();
		if (containerIndex != -1) {
			valueObj = getForm().getControlAt(containerIndex);
		} else if (getForm().hasParent()) {
			valueObj = getForm().getParent();
		}
		return valueObj;
	}

	public boolean getValueFlag() {
		int rowIndex = getRowIndexFor(true);
		Object result = valueFlags.get(rowIndex);
		if (result == null) {
			result = false;
			valueFlags.set(rowIndex,result);
		}
		return (boolean) result;
	}

	public boolean isValueFlag()
	{
		return getValueFlag();
	}

	public ViewBounds getPlacement() {
		ViewBounds bounds = new ViewBounds();
		bounds.x = Integer.parseInt(getProperty(21).getString());
		bounds.y = Integer.parseInt(getProperty(22).getString());
		bounds.width = Integer.parseInt(getProperty(23).getString());
		bounds.height = Integer.parseInt(getProperty(24).getString());
		
		return getForm().applyBounds(bounds);
	}

	/**
	 * @return the readOnly
	 */
	public final boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * whether the checkbox control is enabled to support indeterminate.
	 * 
	 * @return
	 */
	public boolean isIndeterminateEnabled() {
		if (isWithValueMode()) {
			return getBoolProperty(390, false);
		}
		return false;
	}

	public String getRawText() {
		return rawText;
	}

	/**
	 * Returns the items values
	 *
	 */
	public String[] getItemValues() {
		String[] returnArr = null;
		try {
			returnArr = getItems(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnArr;
	}

	public LinkInfo getSourceTable() {
		return sourceTable;
	}

	public String[] getDisplayItems(){
		String[] returnArr = null;
		try {
			returnArr = getDisplayItemsFor(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnArr;
	}

	public TaskContext getTaskContext() {
		return getForm().getContext();
	}

	@Override
	public PropertyValue getProperty(int id) {
		PropertyValue ret=null;
		if(properties != null ) {
			ret = properties.get(id);
			if (ret == null) {
				try {
					ret = PropertyLoader.load(id,'C', this);
					if (ret != null) {
						properties.add(ret, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			}
		}
		return ret;
	}

	public final boolean isFixedLayout() {
		return fixedLayout;
	}

	protected final void setForm(FormBase form) {
		this.form = form;
		setParentForm(form);
	}

	protected ItemLimit getItemLimit() {
		MiscUtils.setEnabled(false);
		return ItemLimit.UnlimitedItems;
	}

	public FormBase getTopForm() {
		return getForm().getTopForm();
	}

	@Override
	public int getCharSet() {
		return getTaskContext().getCharSet();
	}

	public String getRawValue() {
		return displayText;
	}

	@Override
	public FormBase getForm() {
		return form;
	}

	public boolean isMultiSelect() {
		boolean multiSelect = false;
		if (isListBox()) {
			PropertyValue selectionMode = getProperty(288);
			if (selectionMode != null && selectionMode.getInt() == SelectMode.MULTIPLE.getValue()) {
				multiSelect = true;
			}
		}
		return multiSelect;
	}

	public boolean isNullValue() {
		return nullValue;
	}

	public PropertyValue getExistingProperty(int id) {
		PropertySet props = properties;
		return props != null ? props.get(id) : null;
	}

	public void raiseInternalEvent() {
		AppContext.events().addInternalEvent(getForm().getContext(), 245);
	}

	public boolean hasContainer() {
		return containerIndex != -1;
	}

	@Override
	public boolean isFirstRefresh() {
		return needsLayout;
	}

	protected boolean isInputKind() {
		return !isStaticKind() && !isChoiceList() && !isIndexedRow();
	}

	public boolean hasLinkedParent() {
		return linkedIndex != -1 && (!isLinkedToContainer() || getForm().getControlAt(linkedIndex).isIndexedRow()
				|| getForm().getControlAt(linkedIndex).isLayoutContainer());
	}

	public boolean propertyExists(int id) {
		PropertySet props = properties;
		return props != null && props.get(id) != null;
	}

	public void refresh() {
		refreshControl(false);
	}

	public boolean isColumnSortable() {
		return getKind() == ControlKind.CTRL_TYPE_COLUMN && properties.contains(134) ? properties.get(134).isTrue() : false;
	}

	public void clearItemsAt(int rowIndex) {
		displayValues.set(rowIndex, null);
		displayLists.set(rowIndex, null);
		itemValues.set(rowIndex, null);
		indexMap.set(rowIndex, null);
	}

	protected boolean isLinkedToContainer() {
		return containerIndex != -1 && containerIndex == linkedIndex;
	}

	public boolean isDataControl() {
		return dataControl;
	}

	public boolean isEnabled() {
		boolean enabled = getPropertyBool(62, true);
		return enabled ? checkParentsProperty(62) : enabled;
	}

	public int getRowIndexFor(boolean includeRowControl) {
		return !isIndexed() && (!includeRowControl || !isRowControl()) ? 0 : getForm().getCurrentLine();
	}

	public boolean isModifiable() {
		boolean modifiable = getPropertyBool(53, true);
		boolean inEditMode = getTaskContext().getMode() == 'E';
		boolean modifyInQuery = getPropertyBool(60, false);
		boolean result = modifiable && (!inEditMode || modifyInQuery);
		if (result) {
			FieldPicture field = this.boundField;
			if (field != null) {
				return field.isUpdatable() || getTaskContext().getMode() == 'C';
			}
		}
		return result;
	}

	public void setFieldById(String fieldId) {
		try {
			DataField field = findField(fieldId);
			if (field == null) {
				throw new Exception("in MgControlBase.setField(): illegal field identifier: " + fieldId);
			}
			boundField = field;
			field.addControl(this);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public boolean isHintEnabled() {
		ControlHint current = hint;
		return current != null && current.isEnabled();
	}

	public boolean isReadOnlyMode() {
		return readOnlyMode;
	}

	public void setImageFile(String fileName) {
		String name = fileName == null ? "" : fileName;
		PropertyValue autoExpandProperty = getProperty(89);
		String path = ErrorReporter.normalizePath(name);
		PropertyValue locationProperty = getProperty(487);
		try {
			String resolved = locationProperty == null || locationProperty.getInt() == ServerMode.SERVER.getValue()
					? ErrorReporter.resolvePath(path, getForm().getContext()) : path;
			LocationProvider.send(ControlType.PROP_SET_IMAGE_FILE_NAME, this, getRowIndexFor(false), resolved,
					autoExpandProperty.getInt());
		} catch (Exception e) {
			Logger.get().log(e);
		}
	}

	public boolean isTextInput() {
		return !isEscaped() && !isContainerKind() && !isWithValueMode() && !isIndexedRow() && !isLinkedToTable()
				&& !isChoiceList();
	}

	public boolean isRepeated() {
		return isIndexed() || isRowControl();
	}

	public void setImageList(String fileName) {
		String name = ErrorReporter.normalizePath(fileName == null ? "" : fileName);
		String path = !name.startsWith("@") ? ErrorReporter.resolvePath(name, getForm().getContext()) : name;
		LocationProvider.send(ControlType.PROP_SET_IMAGE_LIST, this, getRowIndexFor(false), path, getForm().imageListSize);
	}

	public boolean isNullable() {
		return isTextual() || isRichText() || isRowControl() && getTaskContext().hasFlag(8192);
	}

	public void setMobileImageList(String fileName) {
		String name = ErrorReporter.normalizePath(fileName == null ? "" : fileName);
		String path = !name.startsWith("@") ? ErrorReporter.resolvePath(name, getForm().getContext()) : name;
		LocationProvider.send(ControlType.PROP_SET_MOBILE_IMAGE_LIST_FILE_NAME, this, getRowIndexFor(false), path,
				getForm().imageListSize);
	}

	protected void init() {
		if (needsLayout) {
			if (hasItemCatalog()) {
				rowColumnIndexes = new StateStack();
			}
			itemLists = new StateStack();
			checkFlags = new StateStack();
			displayLists = new StateStack();
			displayValues = new StateStack();
			itemValues = new StateStack();
			itemValueArrays = new StateStack();
			valueFlags = new StateStack();
			indexMap = new StateStack();
			if (!isIndexed()) {
				clearRowAt(1);
			}
		}
	}

	public boolean isVisible() {
		boolean visible = getPropertyBool(61, true);
		return visible ? checkParentsProperty(61) : visible;
	}

	public void setNodeIdField(String fieldId) {
		try {
			DataField field = findField(fieldId);
			if (field == null) {
				throw new Exception("in MgControlBase.setNodeId(): illegal nodeIdfield identifier: " + fieldId);
			}
			nodeIdField = field;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public boolean canFocus() {
		return isFocusable();
	}

	public final void setAlignRight(boolean alignRight) {
		this.alignRight = alignRight;
	}

	public void createPlacementLayout() {
		if (isFrameSet()) {
			System.out.print("FIXME");
		} else {
			ViewBounds bounds;
			if (isInContainer()) {
				ControlBase parent = getLinkedParent(false);
				MiscUtils.setEnabled(parent.isContainer());
				if (AutoFit.fromInt(parent.getProperty(313).getInt()) == AutoFit.AUTO_FIT_NONE) {
					bounds = parent.getPlacement();
				} else {
					bounds = PropertyValue.computeBounds(this);
				}
			} else {
				bounds = PropertyValue.computeBounds(this);
			}
			LocationProvider.send(ControlType.CREATE_PLACEMENT_LAYOUT, this, 0, bounds.x, bounds.y, bounds.width,
					bounds.height, false, false);
		}
	}

	public void setPicture(String pictureString) {
		if (isEscaped()) {
			this.pictureString = isAutoSize() ? "261" : ErrorReporter.encode(pictureString);
		} else {
			this.pictureString = pictureString;
		}
		picture = new Picture(this.pictureString, fieldType, getTaskContext().getCharSet());
		if (dataControl && this.pictureString.indexOf('H') > -1) {
			picture.markHours();
		}
	}

	public boolean hasExpression() {
		return expressionId > 0;
	}

	// an edit showing an expression takes input without a field, as a bound one does
	@Override
	public boolean isUnboundInput() {
		return super.isUnboundInput() || isTextual() && hasExpression();
	}

	void parseSourceTable() {
		XmlParser parser = AppContext.xmlParser();
		parser.nextTag();
		sourceTable = LinkInfo.fromString(parser.readTagContent().trim());
		parser.nextTag();
	}

	public final void setForceDisplay(boolean forceDisplay) {
		this.forceDisplay = forceDisplay;
	}

	public ControlBase getTopLinkedParent() {
		ControlBase parent = getLinkedParent(true);
		return parent != null && parent.getKind() != ControlKind.CTRL_TYPE_TAB ? parent.getTopLinkedParent() : parent;
	}

	public int getCreateStyle() {
		int style;
		if (isTable() && getProperty(130).isTrue()) {
			style = 32;
		} else {
			style = 0;
		}
		if (isFrameSet()) {
			FramesetStyle framesetStyle = FramesetStyle.fromInt(getProperty(461).getInt());
			int styleFlag;
			switch (framesetStyle) {
				case FRAMESET_STYLE_VERTICAL:
					styleFlag = Integer.MIN_VALUE;
					break;
				case FRAMESET_STYLE_HORIZONTAL:
					styleFlag = 1073741824;
					break;
				case FRAMESET_STYLE_NONE:
					MiscUtils.setEnabled(false);
					return style;
				default:
					return style;
			}
			style |= styleFlag;
		}
		return style;
	}

	public final void setModified(boolean modified) {
		this.modified = modified;
	}

	public int getTopLayer() {
		ControlBase parent = getLinkedParent(true);
		return parent != null && parent.getKind() != ControlKind.CTRL_TYPE_TAB ? parent.getTopLayer() : getLayer();
	}

	public void requestFormRefresh() {
		getForm().getProperty(408).refreshDisplay(true);
	}

	@Override
	public String toString() {
		return "{" + getClass().getName() + ": " + getKind().toString() + "}";
	}

	protected void setValueFlag(boolean flag) {
		valueFlags.set(getRowIndexFor(true), flag);
	}

	public ControlBase getColumnChild() {
		if (getKind() != ControlKind.CTRL_TYPE_COLUMN) {
			return null;
		}
		ControlBase result = null;
		for (ControlBase child : parentTable.getChildControls()) {
			if (child.getLayer() == getLayer() && child.getKind() != ControlKind.CTRL_TYPE_COLUMN) {
				result = child;
				break;
			}
		}
		return result;
	}

	public void preloadProperty() {
		getProperty(57);
	}

	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public int getContextMenuId() {
		PropertyValue menuProperty;
		if (isSubform() && getSubform() != null) {
			menuProperty = getSubform().findProperty(442);
		} else {
			menuProperty = getExistingProperty(442);
		}
		int menuId = 0;
		if (menuProperty != null) {
			boolean enabled;
			if (getKind() != ControlKind.CTRL_TYPE_BUTTON) {
				enabled = getPropertyBool(62, true) && getPropertyBool(315, true);
			} else {
				enabled = getPropertyBool(62, true);
			}
			if (enabled) {
				menuId = menuProperty.getComputedInt();
			}
		}
		return menuId;
	}

	public void detachField() {
		DataField field = this.boundField;
		if (field != null) {
			field.removeControl(this);
		}
	}

	public final void setFixedLayout(boolean fixedLayout) {
		this.fixedLayout = fixedLayout;
	}

	public String getColumnName() {
		PropertyHolder columnChild = getColumnChild();
		if (columnChild != null) {
			return columnChild.getName();
		}
		return getName();
	}

	public void resetDisplayCache() {
		int rowIndex = getRowIndexFor(true);
		int row = rowIndex < 0 ? 0 : rowIndex;
		itemLists.set(row, null);
		clearDefaultAt();
	}

	public void setNullValue(boolean nullValue) {
		this.nullValue = nullValue;
	}

	public void setExpressionId(int expressionId) {
		this.expressionId = expressionId;
	}

	public boolean getCheckFlag() {
		int rowIndex = getRowIndexFor(true);
		Object result = checkFlags.get(rowIndex);
		Boolean flag;
		if (result == null) {
			flag = Boolean.FALSE;
			checkFlags.set(rowIndex, flag);
		} else {
			flag = (Boolean) result;
		}
		return flag;
	}

	public void updateFieldControl() {
		if (getField() != null) {
			getField().setCurrentControl(this);
		}
	}

	private void resetRowValues(int rowIndex) {
		String[] empty = new String[0];
		displayLists.set(rowIndex, empty);
		displayValues.set(rowIndex, empty);
		itemValues.set(rowIndex, empty);
		indexMap.set(rowIndex, empty);
	}

	private void setContainer(int containerIndex) {
		this.containerIndex = containerIndex;
		ControlBase container;
		if (containerIndex != -1) {
			container = getForm().getControlAt(this.containerIndex);
		} else {
			container = null;
		}
		if (container != null && container.getKind() == ControlKind.CTRL_TYPE_TABLE) {
			parentTable = container;
		}
		setTableChild(parentTable != null && !isColumn());
	}

	private void setLinkedIndex(int linkedIndex) {
		this.linkedIndex = linkedIndex;
	}

	private void checkRadio(int selected) {
		if (siblingControls != null && selected >= 0) {
			for (int i = 0; i < siblingControls.size(); i++) {
				siblingControls.get(i).setChecked(-1, "0");
			}
		}
		setChecked(selected, "1");
		if (selected != -999999) {
			updateFieldControl();
		}
	}

	public String[] getDisplayValuesAt(int rowIndex, boolean refresh) {
		if (refresh) {
			refreshItems(rowIndex);
		}
		if (isIndexedRow()) {
			return (String[]) displayValues.get(rowIndex);
		}
		return (String[]) displayLists.get(rowIndex);
	}

	public Picture pictureFor(String pictureKey) {
		if (pictureKey != null && isEscaped()) {
			pictureKey = ErrorReporter.encode(pictureKey);
		}
		String lastKey = lastPictureKey;
		if (lastKey == null || !lastKey.equals(pictureKey)) {
			picture = new Picture(pictureKey, fieldType, getTaskContext().getCharSet());
			lastPictureKey = pictureKey;
		}
		return picture;
	}

	public String formatValue(String value) {
		if (!isWithValueMode()) {
			if (!isUrl() && !isIndexedRow() && !isChoiceList()) {
				FieldPicture field = this.boundField;
				char padChar = field != null ? field.getPadChar() : DataFormat.DEFAULT_CHAR;
				value = ValueFormatter.getInstance().format(value, tag, picture, getTaskContext().getCharSet(), padChar);
			} else {
				int rowIndex = getRowIndexFor(true);
				if (rowIndex < 0) {
					rowIndex = 0;
				}
				if (!"".equals(value)) {
					value = indexesToValue(value, rowIndex);
				}
				if (value == null) {
					DataField field = this.boundField;
					if (field != null) {
						value = field.getValue(true);
					} else {
						int expression = expressionId;
						if (expression > 0) {
							Holder<Boolean> nullHolder = new Holder<>(Boolean.FALSE);
							value = evaluateExpression(expression, fieldType, picture.getCharCount(), true, FieldType.SKIP, false,
									nullHolder);
						}
					}
				}
			}
		}
		return value;
	}

	public void setParentNodeIdField(String fieldId) {
		try {
			DataField field = findField(fieldId);
			if (field == null) {
				throw new Exception("in MgControlBase.setNodeId(): illegal parentNodeIdfield identifier: " + fieldId);
			}
			parentNodeIdField = field;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
		hint = null;
	}

	public void setRowColumnIndex(int rowColumnIndex) {
		rowColumnIndexes.set(getRowIndex(), rowColumnIndex);
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	private DataField findField(String fieldId) {
		return (DataField) getTaskContext().getFieldById(fieldId);
	}

	private static String escapeAmpersands(String text) {
		return text.replace("&", "&&");
	}

	public void setPictureString(String pictureString, int resetHint) {
		this.pictureString = pictureString;
		if (resetHint > 0) {
			forceNewHint = true;
		}
	}

	protected void setValue(String value) {
		displayText = value;
	}

	public int[] getCurrentIndexes() {
		int[] indexes = new int[1];
		indexes[0] = -1;
		String value = getRawValue();
		if (!StringUtils.isNullOrEmpty(value)) {
			String[] parts = value.split(",");
			indexes = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				int parsed = Integer.parseInt(parts[i]);
				if (parsed < 0) {
					parsed = -1;
				}
				indexes[i] = parsed;
			}
		}
		return indexes;
	}

	public void refreshItemsList(int rowIndex, boolean reload) {
		if (reload) {
			clearItemsAt(rowIndex);
		}
		String[] items = getItems(reload);
		if (isIndexedRow() && getProperty(303) == null) {
			Arrays.fill(items, "");
		}
		if (!isUrl() && !isIndexedRow() && !isChoiceList()) {
			if (isChoiceList()) {
				refreshListItems(rowIndex, reload);
			}
		} else {
			LocationProvider.send(ControlType.PROP_SET_ITEMS_LIST, this, rowIndex, items);
		}
		if (getKind() == ControlKind.CTRL_TYPE_COMBO) {
			getProperty(68).refreshDisplay(true);
		} else if (isIndexedRow()) {
			getProperty(356).refreshDisplay(true);
		}
	}

	protected boolean initInnerObject(String tagName) {
		if (tagName == null) {
			return false;
		}
		if (tagName.equals("prop")) {
			if (properties == null) {
				properties = new PropertySet(this);
			}
			properties.parse(this, 'C');
			PropertyValue prop = getProperty(71);
			if (prop != null) {
				readOnlyMode = prop.isTrue();
			}
		} else if (tagName.equals("control")) {
			fillName();
		} else {
			if (!tagName.equals("SourceTable")) {
				if (tagName.equals("/control")) {
					AppContext.xmlParser().nextTag();
					return false;
				}
				ErrorReporter.report(String.format("There is no such tag in Control. Insert else if to MgControlBase.initInnerObjects for %s",
						tagName));
				return false;
			}
			parseSourceTable();
		}
		return true;
	}

	public String getDisplayValueAt(int rowIndex) {
		return (String) itemLists.get(rowIndex);
	}

	public void refreshItemsKeepingValue(int rowIndex) {
		String value = getForm().isInitialized() ? indexesToValue(Integer.toString(getCurrentIndexes()[0]), rowIndex) : null;
		refreshItemsList(rowIndex, false);
		if (getForm().isInitialized()) {
			setValueAndRefresh(value, isNullValue(), false);
		}
	}

	public boolean isMaskedEmpty(String value) {
		int min = Math.min(picture.getLength(), value.length());
		for (int i = 0; i < min; i++) {
			if (!picture.isSignificantAt(i) && value.charAt(i) != ' ') {
				return false;
			}
		}
		return true;
	}

	private boolean isValidNumber(String value) {
		if (fieldType == FieldType.NUMERIC && value.length() > 0 && value.indexOf('0') == -1) {
			NumericValue number = new NumericValue();
			number.parseDisplay(value);
			// a zero result without any '0' in the text means the text could not be parsed
			if (number.isZero()) {
				return false;
			}
		}
		return true;
	}

	public ControlHint buildHint(String text, String value) {
		if (!isTable() && !isColumn()) {
			ControlHint result = newHint();
			result.setValue(value);
			result.setText(text);
			return result;
		}
		return null;
	}

	public void openComboDropDown(int line) {
		if (canEdit(true, false) && getRowIndexFor(true) == line && isModifiable()) {
			LocationProvider.send(ControlType.COMBO_DROP_DOWN, this, line, false);
			LocationProvider.flush();
		}
	}

	public void openDatePicker(int line) {
		LocationProvider.send(ControlType.DATE_PICKER_OPEN, this, line, false);
		LocationProvider.flush();
	}

	public boolean isContainedIn(ControlBase other) {
		if (other != null) {
			Object valueObj = getValueObject();
			if (valueObj instanceof ControlBase) {
				if (!valueObj.equals(other)) {
					ControlBase parent = (ControlBase) valueObj;
					if (other.getKind() != ControlKind.CTRL_TYPE_COLUMN || parent == null
							|| parent.getKind() != ControlKind.CTRL_TYPE_TABLE || other.getLayer() != getLayer()) {
						return parent.isContainedIn(other);
					}
				}
				return true;
			}
		}
		return false;
	}

	public boolean hasItemsAt(int rowIndex) {
		String[] items = getDisplayValuesAt(rowIndex, false);
		return getProperty(303) != null && items != null && items.length > 0;
	}

	public boolean checkParentsProperty(int id) {
		ControlBase container = getForm().getContainerControl(this);
		ControlBase linkedParent = getLinkedParent(true);
		if (linkedParent == null) {
			return true;
		}
		if (!linkedParent.getPropertyBool(id, true)) {
			return false;
		}
		if (!linkedParent.isOnCurrentLayer(this)) {
			return false;
		}
		if (container != null && !container.getPropertyBool(id, true)) {
			return false;
		}
		return linkedParent.checkParentsProperty(id);
	}

	private void setRawText(String rawText) {
		this.rawText = rawText;
	}

	public void setCheckFlag(boolean flag) {
		checkFlags.set(getRowIndexFor(true), flag);
	}

	private void setChecked(int index, String value) {
		LocationProvider.send(ControlType.PROP_SET_CHECKED, this, getRowIndexFor(false), index,
				ValueFormatter.toBoolean(value));
		LocationProvider.flush();
	}

	public ControlBase getLinkedParent(boolean useFormParent) {
		if (linkedIndex != -1) {
			return getForm().getControlAt(linkedIndex);
		}
		if (useFormParent && getForm().hasParent()) {
			return getForm().getParent();
		}
		return null;
	}

	public void openEditDialog(int line) {
		LocationProvider.send(ControlType.EDIT_DIALOG_OPEN, this, line, false);
		LocationProvider.flush();
	}

	public boolean isOnCurrentLayer(ControlBase control) {
		if (hasRowIndex() && !isIndexedRow()) {
			int layer = displayText != null ? getFirstIndex() + 1 : 0;
			int controlLayer = control.getLayer();
			if (layer != controlLayer && controlLayer != 0) {
				return false;
			}
		}
		return true;
	}

	public MgMenu getContextMenu(boolean create) {
		int menuId = getContextMenuId();
		MgMenu menu;
		if (menuId > 0) {
			FormBase currentForm = getForm();
			FormBase menuForm = getForm().hasParent() ? getForm().getParent().getTopForm() : currentForm;
			menu = AppContext.getMenu(getTaskContext().getContextId(), getTaskContext().getMenuSource(), menuId,
					MenuStyle.MENU_STYLE_CONTEXT, menuForm, create);
		} else {
			menu = null;
		}
		return menu;
	}

	public boolean isRepeatableProperty(int id) {
		if (isIndexed()) {
			return true;
		}
		return isRowControl() && PropertyValue.isRepeatable(id);
	}

	private boolean refreshItemsIfNeeded(int rowIndex, boolean changed) {
		if (hasItemCatalog()) {
			int rowColumnIndex = getRowColumnIndex();
			if (itemsRequested) {
				changed = true;
			}
			itemsRequested = false;
			if (isDataControl() && rowColumnIndex != columnIndex) {
				refreshItemsList(rowIndex, true);
				setRowColumnIndex(columnIndex);
				changed = true;
			}
		}
		return changed;
	}

	public void setSuppressEvents(boolean suppressEvents) {
		this.suppressEvents = suppressEvents;
	}

	@Override
	public String evaluateExpression(int expression, FieldType resultType, int resultSize, boolean alwaysEvaluate,
			FieldType castType, boolean forceCast, Holder<Boolean> isNull) {
		return getTaskContext().evaluateExpression(expression, resultType, resultSize, alwaysEvaluate, castType, forceCast,
				isNull);
	}

	public void refreshProperties(boolean onlyRepeatable) {
		if (properties != null) {
			try {
				if (needsLayout) {
					applyDefaults();
				}
				if (!properties.refreshDisplay(false, false, onlyRepeatable)) {
					ErrorReporter.report(String.format("MgControlBase '%s': Not all properties could be set", getName()));
				}
				if (needsLayout) {
					if (isSelectable()) {
						getProperty(19).refreshDisplay(true);
					}
					if (isFrameForm() || isFrameSet()) {
						createPlacementLayout();
					}
					if (!isRowControl() || !onlyRepeatable) {
						needsLayout = false;
					}
				}
			} catch (Exception e) {
				ErrorReporter.report(String.format("Control '%s': %s", getName(), e.getMessage()));
			}
		}
	}

	private void attachForm(FormBase form) {
		setForm(form);
	}

	public void selectControl(ControlBase control, int line, boolean preload) {
		if (preload) {
			control.preloadProperty();
		}
		try {
			AppContext.focusControl(control, line);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int[] getSelectedArray(int[] indexes) {
		int[] result = new int[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			int idx = indexes[i];
			result[i] = idx;
			if (isIndexedRow()) {
				if (idx < 0) {
					result[i] = 0;
				} else {
					int rowIndex = getRowIndexFor(false);
					if (rowIndex < 0) {
						rowIndex = 0;
					}
					String[] map = (String[]) indexMap.get(rowIndex);
					if (map != null && map.length > 0 && idx < map.length) {
						result[i] = Integer.parseInt(map[idx]) - 1;
					}
				}
			}
		}
		return result;
	}

	public boolean hasCatalogItem(int index) {
		if (index >= 0) {
			return getColumnDescriptor().hasItem(index);
		}
		return false;
	}

	public void fillData(FormBase form, int index) {
		if (getForm() == null) {
			attachForm(form);
		}
		this.index = index;
		while (initInnerObject(AppContext.xmlParser().getNextTag())) {}
		if (isRichText() && fieldType.ordinal() != 0) {
			pictureString = "";
		}
		if (pictureString != null && fieldType.ordinal() != 0) {
			setPicture(pictureString);
		} else {
			switch (getKind()) {
				case CTRL_TYPE_IMAGE:
				case CTRL_TYPE_BROWSER:
				case CTRL_TYPE_BUTTON:
					if (fieldType.ordinal() == 0) {
						fieldType = FieldType.ALPHA;
					}
					break;
				case CTRL_TYPE_TABLE:
				case CTRL_TYPE_COLUMN:
				case CTRL_TYPE_SUBFORM:
				case CTRL_TYPE_GROUP:
				case CTRL_TYPE_FRAME_SET:
				case CTRL_TYPE_FRAME_FORM:
				case CTRL_TYPE_CONTAINER:
				case CTRL_TYPE_LINE:
				case CTRL_TYPE_RICH_TEXT:
				case CTRL_TYPE_DOTNET:
					break;
				default:
					ErrorReporter.report(String.format("in MgControlBase.fillData(): missing datatype or picture string for control: %s",
							getName()));
					break;
			}
		}
		if (isTable()) {
			getForm().setTableControl(this);
		} else if (isRowControl()) {
			getForm().addRowControl(this);
		}
		init();
		if (isInContainer()) {
			getForm().addContainedControl(this);
		}
		if (isContainer()) {
			getForm().addContainer(this);
		}
	}

	protected void checkValueChanged(String value) {
		if (!isAutoSize() && !isLinkedToTable()) {
			boolean prevNull = isNullValue();
			boolean changed = false;
			boolean valueChanged = isValueChanged(value, false, false);
			if (!valueChanged && isIndeterminateEnabled()) {
				if (prevNull != isIndeterminate(value)) {
					changed = true;
				}
			} else {
				changed = valueChanged;
			}
			if (changed || forceDisplay) {
				modified = true;
			}
		}
	}

	public String[] getItems(boolean reload) {
		int rowIndex = 0;
		String[] items = new String[0];
		int row = getRowIndexFor(true);
		if (row >= 0) {
			rowIndex = row;
		}
		if (hasItemCatalog()) {
			ItemCatalog catalog = getTaskContext().getCatalog().getItemCatalog(columnIndex);
			String[] values = getDisplayValuesAt(rowIndex, reload);
			if (itemsValid) {
				items = concat(values, catalog.getItems());
			}
		} else {
			items = getDisplayValuesAt(rowIndex, reload);
		}
		itemsRequested = true;
		return filterItems(items, rowIndex);
	}

	public String[] getDisplayItemsFor(boolean reload) {
		MiscUtils.setEnabled(hasItemCatalog());
		int rowIndex = 0;
		String[] items = new String[0];
		int row = getRowIndexFor(false);
		if (row >= 0) {
			rowIndex = row;
		}
		if (reload) {
			refreshItems(rowIndex);
		}
		String[] values = (String[]) itemValues.get(rowIndex);
		ItemCatalog catalog = getForm().getContext().getCatalog().getItemCatalog(columnIndex);
		return filterItems(itemsValid ? concat(values, catalog.getDisplayItems()) : items, rowIndex);
	}

	public void refreshControl(boolean onlyRepeatable) {
		if (isSubform() && getSubform() != null && getSubform().isClosing()) {
			return;
		}
		if (isRowControl() && getForm().getTableControl() == null) {
			return;
		}
		refreshProperties(onlyRepeatable);
		boolean refreshDisplay = shouldRefreshDisplay();
		boolean readOnlyNow = false;
		if (refreshDisplay) {
			refreshDisplay(false);
		}
		if (!canEdit(false, false) || !isModifiable()) {
			readOnlyNow = true;
		}
		if (getCheckFlag() != readOnlyNow) {
			setCheckFlag(readOnlyNow);
			AppContext.setControlReadOnly(this, readOnlyNow);
		}
	}

	public boolean canPark(boolean checkInput) {
		return hasCustomPark() ? customCanPark(checkInput) : checkInput && isInputKind();
	}

	public void addChild(ControlBase child) {
		childControls.add(child);
	}

	public void loadEditProperty(int line) {
		getBoolProperty(392, false);
	}

	public void setProperty(int id, String value) {
		if (properties == null) {
			properties = new PropertySet(this);
		}
		properties.set(id, value, this, 'C');
	}

	public boolean canEditControl(boolean checkParkability) {
		return canEdit(true, checkParkability);
	}

	public boolean getBoolProperty(int id, boolean defaultValue) {
		PropertyValue prop = getProperty(id);
		return prop != null ? prop.isTrue() : defaultValue;
	}

	public void refreshDisplay(boolean resetCache) {
		if (resetCache) {
			resetDisplayCache();
		}
		try {
			if (!isDisplayOnly()) {
				int expression = expressionId;
				if (expression > 0) {
					Holder<Boolean> nullHolder = new Holder<>(Boolean.FALSE);
					String value = evaluateExpression(expression, fieldType, picture.getCharCount(), true, FieldType.SKIP, false,
							nullHolder);
					setValueAndRefresh(value, value == null, false);
				} else {
					DataField field = this.boundField;
					if (field != null) {
						Boolean isNull = Boolean.FALSE;
						Holder<Boolean> nullHolder = new Holder<>(isNull);
						Holder<String> valueHolder = new Holder<>("");
						field.getTask().getFieldValue(this.boundField, valueHolder, nullHolder);
						setValueAndRefresh(valueHolder.value, nullHolder.value, false);
					} else if (!isTable() && !isColumn() && !isFrameSet()) {
						refreshDisplayValue(displayText);
					}
				}
			}
		} catch (Exception e) {
			Logger.get().log(e);
		}
	}

	protected void refreshDisplayValue(String newValue) {
		int rowIndex = getRowIndexFor(true);
		if (rowIndex < 0) {
			rowIndex = 0;
		}
		if (isRowControl() && getTaskContext().getCatalog().isFrozen()) {
			return;
		}
		String prevValue = (String) itemLists.get(rowIndex);
		boolean prevFlag = getValueFlag();
		boolean changed;
		if (TypeCheck.isStringType(fieldType)) {
			if (TextUtils.trim(newValue) != TextUtils.trim(prevValue)
					&& (newValue == null || !TextUtils.trim(newValue).equals(TextUtils.trim(prevValue)))) {
				changed = true;
			} else {
				changed = false;
			}
			if (prevFlag != nullValue) {
				changed = true;
			}
		} else {
			if (newValue != prevValue && (newValue == null || !newValue.equals(prevValue))) {
				changed = true;
			} else {
				changed = false;
			}
			if (prevFlag != nullValue) {
				changed = true;
			}
		}
		itemLists.set(rowIndex, newValue);
		setValueFlag(nullValue);
		try {
			boolean refreshed;
			switch (getKind()) {
				case CTRL_TYPE_IMAGE:
				case CTRL_TYPE_SB_IMAGE:
					if (changed) {
						String text = displayText;
						if (text != null && text.length() >= 0) {
							updateImageData();
						}
					}
					return;
				case CTRL_TYPE_BROWSER:
					if (changed) {
						String text = displayText;
						if (text != null && text.length() >= 0) {
							updateUrl();
						}
					}
					return;
				case CTRL_TYPE_BUTTON:
				case CTRL_TYPE_RICH_TEXT:
				case CTRL_TYPE_TEXT:
				case CTRL_TYPE_RICH_EDIT:
					if (changed) {
						if (isAutoSize()) {
							setImageList(displayText);
						} else {
							updateDisplayText();
						}
						if (isRichText()) {
							setRawText(AppContext.readControlValue(this));
						}
						refreshed = changed;
						break;
					}
					return;
				case CTRL_TYPE_TABLE:
				case CTRL_TYPE_COLUMN:
				case CTRL_TYPE_SUBFORM:
				case CTRL_TYPE_GROUP:
				case CTRL_TYPE_FRAME_SET:
				case CTRL_TYPE_FRAME_FORM:
				case CTRL_TYPE_CONTAINER:
				case CTRL_TYPE_LINE:
				case CTRL_TYPE_DOTNET:
				case CTRL_TYPE_LABEL:
				case CTRL_TYPE_STATUS_BAR:
				case CTRL_TYPE_SB_LABEL:
					return;
				case CTRL_TYPE_CHECKBOX:
					if (!changed && !AppContext.events().isForcedRefresh()) {
						return;
					}
					setCheckBoxState(rowIndex, newValue);
					refreshed = changed;
					break;
				case CTRL_TYPE_TAB:
				case CTRL_TYPE_COMBO:
					refreshed = refreshItemsIfNeeded(rowIndex, changed);
					if (refreshed) {
						int[] prevIndexes = changed == refreshed && prevValue != null
								? toItemIndexes(findIndexes(prevValue, rowIndex, prevFlag)) : null;
						WindowLayoutHandler.getInstance()
								.addCommand(ControlType.PROP_SET_SELECTION, this, rowIndex, displayText, prevIndexes);
					}
					break;
				case CTRL_TYPE_TREE:
					if (changed && getForm().getCurrentLine() > 0) {
						updateDisplayText();
					}
					refreshed = changed;
					break;
				case CTRL_TYPE_RADIO:
					{
						changed = refreshItemsIfNeeded(rowIndex, changed);
						ControlBase focused = AppContext.getFocusedControl();
						if (!changed && (!AppContext.events().isForcedRefresh() || focused != this)) {
							return;
						}
						checkRadio(Integer.parseInt(displayText));
						refreshed = changed;
						break;
					}
				default:
					ErrorReporter.report(String.format("in MgControlBase.RefreshDisplayValue() unknown type: %s", getKind()));
					refreshed = changed;
					break;
			}
			if (hasRowIndex() && refreshed) {
				applyBoolProperty(62, ControlType.PROP_SET_ENABLE, getBoolProperty(62, true), false);
				applyBoolProperty(61, ControlType.PROP_SET_VISIBLE, getBoolProperty(61, true), false);
			}
		} catch (Exception e) {
			ErrorReporter.report(String.format("in MgControlBase.RefreshDisplayValue() for control: %s", getName()));
		}
	}

	protected void refreshListItems(int rowIndex, boolean reload) {
		String[] items = getItems(reload);
		for (int i = 0; i < items.length; i++) {
			items[i] = escapeAmpersands(items[i]);
		}
		if (!isIndexed()) {
			getProperty(63).refreshDisplay(true);
			if (getProperty(88) != null) {
				getProperty(88).refreshDisplay(true);
			}
			getProperty(65).refreshDisplay(true);
			getProperty(66).refreshDisplay(true);
			getProperty(401).refreshDisplay(true);
		}
	}

	protected ControlBase(ControlKind kind, FormBase form, int parentIndex) {
		this();
		attachForm(form);
		setKind(kind);
		containerIndex = parentIndex;
		linkedIndex = parentIndex;
		properties = new PropertySet(this);
		init();
	}

	public ControlHint setHint(String text, String value) {
		if (!isTable() && !isColumn()) {
			if (forceNewHint) {
				hint = null;
			}
			ControlHint current = hint;
			if (current == null) {
				hint = new ControlHint(text, value, tag, picture, this);
			} else {
				current.setValue(value);
				hint.setText(text);
			}
			return hint;
		}
		return null;
	}

	public boolean containsProperty(int id) {
		return properties.contains(id);
	}

	protected boolean setAttribute(String name, String value) {
		if (name.equals("type")) {
			setKind(ControlKind.fromChar(value.charAt(0)));
		} else if (name.equals("data_ctrl")) {
			dataControl = XmlParser.toBoolean(value);
		} else if (name.equals("text_area")) {
			XmlParser.toBoolean(value);
		} else if (name.equals("linked_parent")) {
			setLinkedIndex(XmlParser.toInt(value));
		} else if (name.equals("container")) {
			setContainer(XmlParser.toInt(value));
		} else if (name.equals("id")) {
			XmlParser.toInt(value);
		} else {
			if (!name.equals("horAligmentIsInherited")) {
				return false;
			}
			horAlignInherited = XmlParser.toInt(value) == 1;
		}
		return true;
	}

	public void setField(DataField field) {
		this.boundField = field;
		if (field != null) {
			field.addControl(this);
		}
	}

	public void setFieldType(FieldType type) {
		fieldType = type == FieldType.MEMO ? FieldType.ALPHA : type;
	}

	private int[] findIndexes(String value, int rowIndex, boolean isNull) {
		boolean multiSelect = isMultiSelect();
		refreshItems(rowIndex);
		boolean isVector = getField() != null && getField().getType() == FieldType.BLOB_VECTOR;
		return getColumnDescriptor().findIndexes(value, isVector, isNull, (String[]) itemValues.get(rowIndex),
				(NumericValue[]) itemValueArrays.get(rowIndex), multiSelect);
	}

	private String indexesToValue(String indexList, int rowIndex) {
		refreshItems(rowIndex);
		String[] values = (String[]) itemValues.get(rowIndex);
		int length;
		if (values != null) {
			length = values.length;
		} else {
			length = 0;
		}
		int[] indexes = getSelectedArray(MiscUtils.parseIndexes(indexList));
		String result = "";
		for (int idx : indexes) {
			String item = idx >= length ? getColumnDescriptor().getItem(idx - length)
					: idx >= 0 && idx < values.length ? values[idx] : "";
			if (result.length() > 0) {
				result = result + ",";
			}
			result = result + item;
		}
		if (fieldType == FieldType.BLOB_VECTOR) {
			String[] parts = result.split(",");
			ListBuilder builder = new ListBuilder(getField());
			for (int i = 0; i < parts.length; i++) {
				builder.set(i + 1, parts[i], parts[i] == null);
			}
			result = builder.toString();
		}
		return result.equals("") ? null : result;
	}

	private void setCheckBoxState(int rowIndex, String value) {
		CheckState state = CheckState.UNCHECKED;
		if (getBoolProperty(390, false) && nullValue) {
			state = CheckState.INDETERMINATE;
		} else if (ValueFormatter.toBoolean(value)) {
			state = CheckState.CHECKED;
		}
		LocationProvider.send(ControlType.PROP_SET_CHECK_BOX_CHECKED, this, rowIndex, state);
		LocationProvider.flush();
	}

	public void applyBoolProperty(int id, ControlType command, boolean value, boolean send) {
		if (value && hasLinkedParent()) {
			value = checkParentsProperty(id);
		}
		if (value && isSubform() && command == ControlType.PROP_SET_VISIBLE) {
			send = shouldSendVisibility();
			if (isHidden()) {
				value = false;
			}
		}
		if (send) {
			if (command == ControlType.PROP_SET_VISIBLE) {
				LocationProvider.send(command, this, getRowIndexFor(false), value, !isFirstRefresh());
			} else {
				LocationProvider.send(command, this, getRowIndexFor(false), value);
			}
		}
		applyToChildren(id, command, value);
	}

	public void applyToChildren(int id, ControlType command, boolean value) {
		if (isTable()) {
			return;
		}
		for (int i = 0; i < childControls.size(); i++) {
			ControlBase child = childControls.get(i);
			if (!child.isFirstRefresh()) {
				boolean childValue = child.getPropertyBool(id, true) & value;
				if (childValue) {
					childValue = isOnCurrentLayer(child);
				}
				LocationProvider.send(command, child, getRowIndexFor(false), childValue);
				child.applyToChildren(id, command, childValue);
			}
		}
		if (isSubform()) {
			applyToSubform(id, command, value);
		}
	}

	protected int[] toItemIndexes(int[] indexes) {
		int[] result = new int[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			int idx = indexes[i];
			result[i] = idx;
			if (isIndexedRow() && idx >= 0) {
				int rowIndex = getRowIndexFor(false);
				if (rowIndex < 0) {
					rowIndex = 0;
				}
				String[] map = (String[]) indexMap.get(rowIndex);
				if (map != null && map.length > 0) {
					result[i] = -1;
					for (int j = 0; j < map.length; j++) {
						if (map[j].equals(Integer.toString(idx + 1))) {
							result[i] = j;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	public boolean isIndeterminate(String value) {
		return isIndeterminateEnabled() && value.equals("");
	}

	public void create(boolean visible) {
		if (!isIndexed()) {
			ItemLimit limit = ItemLimit.UnlimitedItems;
			int style = getCreateStyle();
			ArrayList<PropertyHolder> columns;
			int count;
			boolean hasTask;
			switch (getKind()) {
				case CTRL_TYPE_TABLE:
					columns = getForm().getTableColumns();
					count = getForm().getRowsInPage();
					limit = getItemLimit();
					hasTask = false;
					break;
				case CTRL_TYPE_SUBFORM:
					if (getSubform() != null && getSubform().hasTask()) {
						columns = null;
						count = 0;
						hasTask = true;
						break;
					}
					columns = null;
					count = 0;
					hasTask = false;
					break;
				case CTRL_TYPE_CHECKBOX:
					style = getCheckBoxStyle().getValue();
					columns = null;
					count = 0;
					hasTask = false;
					break;
				default:
					columns = null;
					count = 0;
					hasTask = false;
					break;
			}
			LocationProvider.createControl(getCreateCommand(), getValueObject(), this, 0, style, null, columns, count, hasTask,
					visible, 0, null, 0, limit);
			if (getKind() == ControlKind.CTRL_TYPE_DOTNET) {
				getTaskContext().addDotNetControl(index);
			}
			if (getKind() == ControlKind.CTRL_TYPE_TAB) {
				refreshItemsList(0, true);
			}
			if (isColumn()) {
				applyColumnOrgWidth();
				getForm().setMaxColumn(getLayer() - 1);
			} else if (isTable()) {
				applyOrgRowHeight();
				setRowPlacement();
			}
		}
	}

	// a single '&' is removed, "&&" becomes "&"
	private String removeAmpersands(StringBuilder builder) {
		if (builder != null) {
			int i = 0;
			while (i < builder.length()) {
				if (builder.charAt(i) == '&') {
					if (i < builder.length() - 1) {
						int next = i + 1;
						if (builder.charAt(next) == '&') {
							i = next;
						}
					}
					builder = builder.delete(i, i + 1);
					continue;
				}
				i++;
			}
		}
		return builder != null ? builder.toString() : null;
	}

	private String[] splitValues(String values, boolean removeAmp, boolean trim) {
		String[] patterns = {"\\\\", "\\-", "\\,"};
		String[] replacements = {"XX", "XX", "XX"};
		Character[] trimChars = new Character[1];
		trimChars[0] = ' ';
		String masked = TextUtils.replaceAll(values, patterns, replacements);
		String[] parts = TextUtils.split(masked, ",");
		int length;
		if (masked != "") {
			length = parts.length;
		} else {
			length = 0;
		}
		String[] result = new String[length];
		int i = 0;
		int beginIndex = 0;
		while (i < length) {
			int indexOfComma = masked.indexOf(',', beginIndex);
			String dispStr;
			String actStr;
			if (indexOfComma == beginIndex) {
				dispStr = "";
				actStr = "";
			} else if (indexOfComma == -1) {
				actStr = values.substring(beginIndex);
				dispStr = masked.substring(beginIndex);
			} else {
				actStr = values.substring(beginIndex, indexOfComma);
				dispStr = masked.substring(beginIndex, indexOfComma);
			}
			indexOfComma++;
			if (actStr != null) {
				actStr = TextUtils.unescape(actStr);
				if (removeAmp && (isUrl() || isIndexedRow())) {
					actStr = removeAmpersands(new StringBuilder(actStr));
				}
				dispStr = TextUtils.unescape(dispStr);
				if (removeAmp && (isUrl() || isIndexedRow())) {
					dispStr = removeAmpersands(new StringBuilder(dispStr));
				}
			}
			if (dispStr.indexOf('\\') >= 0) {
				StringBuilder builder = new StringBuilder();
				for (int j = 0; j < dispStr.length(); j++) {
					if (dispStr.charAt(j) != '\\') {
						builder.append(actStr.charAt(j));
					} else if (j == dispStr.length() - 1) {
						builder.append(' ');
					}
				}
				actStr = builder.toString();
			}
			String item = TextUtils.removeChar(actStr, '\u0005');
			if (trim) {
				if (StringUtils.trimChars(item, trimChars).length() == 0) {
					result[i] = " ";
				} else {
					result[i] = StringUtils.trimChars(item, trimChars);
				}
			} else {
				result[i] = item;
			}
			i++;
			beginIndex = indexOfComma;
		}
		return result;
	}

	private String[] filterItems(String[] items, int rowIndex) {
		ArrayList<String> filtered = new ArrayList<>();
		ArrayList<String> layers = new ArrayList<>();
		PropertyValue layerProperty = getProperty(476);
		String layerList = "";
		String value;
		if (layerProperty != null) {
			value = layerProperty.getString();
		} else {
			value = "";
		}
		if (value != null && TextUtils.trim(value).length() != 0) {
			layerList = value;
		}
		if (layerList.length() > 0 && items.length > 0) {
			String[] parts = layerList.split(",");
			Integer number = -1;
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i].trim();
				if (layers.indexOf(part) == -1) {
					Holder<Integer> numberHolder = new Holder<>(number);
					boolean parsed = NumberParser.tryParse(part, numberHolder);
					number = numberHolder.value;
					if (parsed && number.intValue() > 0 && number.intValue() <= items.length) {
						filtered.add(items[number.intValue() - 1].trim());
						layers.add(part);
					}
				}
			}
		}
		if (filtered.size() == 0) {
			indexMap.set(rowIndex, new String[0]);
			indexMap.set(rowIndex, new String[items.length]);
			for (int i = 0; i < items.length; i++) {
				String[] map = (String[]) indexMap.get(rowIndex);
				map[i] = String.valueOf(i + 1);
			}
		} else {
			items = new String[filtered.size()];
			for (int i = 0; i < filtered.size(); i++) {
				items[i] = filtered.get(i);
			}
			indexMap.set(rowIndex, new String[layers.size()]);
			for (int i = 0; i < layers.size(); i++) {
				((String[]) indexMap.get(rowIndex))[i] = layers.get(i);
			}
		}
		if (getKind() == ControlKind.CTRL_TYPE_TAB) {
			LocationProvider.send(ControlType.SET_TAB_LAYER_LIST, this, 0, (String[]) indexMap.get(0));
		}
		return items;
	}

	public boolean isValueChanged(String value, boolean isNull, boolean checkNull) {
		try {
			String current = isRichText() ? getRawText()
					: getKind() == ControlKind.CTRL_TYPE_TEXT && FieldTypeRules.isFormatted(fieldType) ? getDisplayValue()
							: getRawValue();
			boolean prevNull = isNullValue();
			boolean changed = !TextUtils.trim(value).equals(TextUtils.trim(current));
			if (changed || !checkNull) {
				return changed;
			}
			if (isNull != prevNull) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static String[] concat(String[] first, String[] second) {
		int firstLength;
		if (first == null) {
			firstLength = 0;
		} else {
			firstLength = first.length;
		}
		int secondLength;
		if (second == null) {
			secondLength = 0;
		} else {
			secondLength = second.length;
		}
		String[] result = new String[firstLength + secondLength];
		if (firstLength > 0) {
			arrayCopy(first, 0, result, 0, firstLength);
		}
		if (secondLength > 0) {
			arrayCopy(second, 0, result, firstLength, secondLength);
		}
		return result;
	}

	public static void arrayCopy(String[] source, int sourcePos, String[] dest, int destPos, int length) {
		for (int i = 0; i < length; i++) {
			dest[destPos + i] = source[sourcePos + i];
		}
	}

	public boolean getPropertyBool(int id, boolean defaultValue) {
		PropertyValue prop = getExistingProperty(id);
		return prop != null ? prop.evaluateBoolean() : defaultValue;
	}

	public boolean getBoolPropertyAt(int id, boolean defaultValue, int line) {
		if (isRepeatableProperty(id) && getForm().getCurrentLine() != line) {
			PropertyValue prop = getProperty(id);
			if (prop != null) {
				String value = prop.getValueAt(line);
				if (value != null) {
					defaultValue = ValueFormatter.toBoolean(value);
				}
			}
		} else {
			defaultValue = getBoolProperty(id, defaultValue);
		}
		return defaultValue;
	}

	public void refreshFrom(ControlBase source) {
		int rowIndex = getRowIndexFor(true);
		String savedValue = displayText;
		String savedDisplayValue = (String) itemLists.get(rowIndex);
		boolean savedNull = nullValue;
		boolean savedFlag = getValueFlag();
		String value = source.formatValue(AppContext.readControlValue(source));
		resetDisplayCache();
		setValueAndRefresh(value, isIndeterminate(value), true);
		restoreState(savedValue, savedDisplayValue, savedNull, savedFlag);
	}

	public void restoreState(String value, String displayValue, boolean isNull, boolean flag) {
		setValue(value);
		itemLists.set(getRowIndexFor(true), displayValue);
		nullValue = isNull;
		setValueFlag(flag);
	}

	public void setValueAndRefresh(String newValue, Boolean isNull, boolean fromUser) {
		if (isDisplayOnly()) {
			return;
		}
		boolean needsFormat = true;
		if (newValue == null) {
			setValue("");
			if (isNull) {
				newValue = FieldPicture.getNullDefault(this.fieldType);
			} else {
				newValue = FieldPicture.getDefaultValue(this.fieldType);
			}
			if (newValue == null) {
				return;
			}
		} else if (hasRowIndex()) {
			int rowIndex = getRowIndexFor(true);
			if (rowIndex < 0) {
				rowIndex = 0;
			}
			int[] indexes = toItemIndexes(findIndexes(newValue, rowIndex, isNull.booleanValue()));
			if (indexes[0] < 0 && isIndexedRow()) {
				indexes[0] = 0;
				newValue = indexesToValue(Integer.toString(indexes[0]), rowIndex);
				isNull = Boolean.FALSE;
				DataField field = this.boundField;
				if (field != null && newValue != null) {
					field.getTask().setFieldValue(this.boundField, newValue, false);
				}
			}
			setValue(MiscUtils.joinIndexes(indexes));
			needsFormat = false;
		}
		if (needsFormat) {
			if (!isWithValueMode() && (this.boundField == null || !isNull || !this.boundField.hasNullDisplay() || fromUser)) {
				try {
					if (isLinkedToTable() && getFieldType() == FieldType.BLOB || isAutoSize()) {
						setValue(newValue);
					} else {
						if (this.boundField == null && isNull) {
							FieldType type = this.fieldType;
							if (type == FieldType.NUMERIC || type == FieldType.DATE || type == FieldType.TIME
									|| type == FieldType.BOOLEAN) {
								setValue(newValue);
							} else {
								setValue(ValueFormatter.getInstance().formatInput(newValue, tag, picture, isUrl(),
										getTaskContext().getCharSet(), alignRight));
							}
						} else {
							setValue(ValueFormatter.getInstance().formatInput(newValue, tag, picture, isUrl(),
									getTaskContext().getCharSet(), alignRight));
						}
					}
					refreshFormattedValue();
				} catch (Exception e) {
					setValue("");
					newValue = FieldPicture.getDefaultValue(this.fieldType);
				}
			} else {
				if (isNull && !picture.isUnlimited() && newValue.length() > picture.getCharCount()) {
					newValue = newValue.substring(0, picture.getCharCount());
				}
				setValue(newValue);
			}
		}
		nullValue = isNull;
		refreshDisplayValue(newValue);
	}

	public void setSiblingControls(ArrayList<ControlBase> siblings) {
		siblingControls = siblings;
	}

	public boolean togglePopup(Boolean closeOnly) {
		FormBase topForm = getTopForm();
		if (closeOnly) {
			if (!topForm.hasOpenedPopup()) {
				return false;
			}
			topForm.closePopup();
		} else if (topForm.hasOpenedPopup()) {
			topForm.closePopup();
		} else {
			topForm.openPopup(this);
		}
		return true;
	}

	protected void copyFrom(FormBase form, ControlBase source, ViewBounds bounds) {
		setCopied(true);
		setForm(form);
		setField(source.getField());
		updateFieldControl();
		source.detachField();
		picture = source.getPicture();
		fieldType = source.fieldType;
		NumericValue number = new NumericValue();
		number.setValue(bounds.x);
		setProperty(21, number.toStorage());
		number.setValue(bounds.y);
		setProperty(22, number.toStorage());
		number.setValue(bounds.width);
		setProperty(23, number.toStorage());
		number.setValue(bounds.height);
		setProperty(24, number.toStorage());
		setProperty(71, "0");
		setProperty(61, "1");
		setProperty(53, source.isModifiable() ? "1" : "0");
		setProperty(452, "1");
		setProperty(130, picture.isHoursSet() ? "1" : "0");
		number.setValue(ScrollFlag.HORIZONTAL_SCROLL_BAR_WORD_WRAP.getValue());
		setProperty(455, number.toStorage());
		setProperty(71, "1");
		number.setValue(source.getProperty(51).getInt());
		setProperty(51, number.toStorage());
		number.setValue(source.getProperty(50).getInt());
		setProperty(50, number.toStorage());
		number.setValue(source.getProperty(132).getInt());
		setProperty(132, number.toStorage());
	}

	public boolean canEdit(boolean checkEnabledAndVisible, boolean checkParkability) {
		boolean editable;
		if (!isTable() && !isColumn() && !isFrameSet()) {
			editable = true;
		} else {
			editable = false;
		}
		TaskContext context = getTaskContext();
		if (editable) {
			editable = context.allowsUpdate();
		}
		if (editable && context.getCatalog().isFrozen()) {
			FieldPicture field = this.boundField;
			if (field != null && field.isProtected()) {
				editable = false;
			}
		}
		if (checkParkability) {
			editable = editable && getPropertyBool(269, true);
		}
		if (editable) {
			editable = getPropertyBool(62, true) && getPropertyBool(315, true);
			if (editable) {
				if (!isSubform()) {
					DataField field = this.boundField;
					editable = field != null && field.getTask() == context || isUnboundInput();
				}
				if (editable && checkEnabledAndVisible) {
					editable = isEnabled() && isVisible();
				}
				if (editable) {
					ControlBase table = parentTable;
					if (table != null && checkEnabledAndVisible) {
						return table.getPropertyBool(62, true) && parentTable.getPropertyBool(61, true);
					}
				}
			}
		}
		return editable;
	}

	public FormBase getSubform() {
		return null;
	}

	protected void applyToSubform(int id, ControlType command, boolean value) {}

	public void afterCreate() {}

	protected boolean customCanPark(boolean checkInput) {
		return false;
	}

	public void onFocusChanged(boolean focused) {}

	public boolean shouldRefreshDisplay() {
		return true;
	}

	protected boolean hasCustomPark() {
		return false;
	}

	public boolean isHidden() {
		return false;
	}

	public boolean shouldSendVisibility() {
		return true;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
