package app.client.tree;

/** The form-level object that the menu tables are looked up for. */
public interface MenuContext {
}
