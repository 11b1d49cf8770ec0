package app.ui.tree;

// A form as the GUI layer (views, menus) refers to it; ControlForm implements it.
public interface ViewBase {
}
