package app.ui.tree;

// A property of a control as the tree nodes read it; PropertyValue implements it.
public interface ControlInfo {
	int getId();

	String getText();

	int getIntValue();

	boolean getBoolValue();

	boolean isModified();

	int getValue();
}
