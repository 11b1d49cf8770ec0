package com.torrazo.unipaas.management.gui;

// A node of a task's form tree (app.ui.tree.TreeNode implements it).
public interface v {
}
