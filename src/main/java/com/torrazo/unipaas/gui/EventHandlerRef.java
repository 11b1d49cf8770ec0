package com.torrazo.unipaas.gui;

/**
 * Reference to the handler of a user event menu item.
 */
public class EventHandlerRef {
}
