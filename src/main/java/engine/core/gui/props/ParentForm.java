package engine.core.gui.props;

import com.torrazo.unipaas.management.gui.ControlBase;

// The form a control's properties belong to.
public interface ParentForm {
	int getCurrentLine();

	ControlBase getControlAt(int index);
}
