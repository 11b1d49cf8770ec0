package com.torrazo.unipaas.gui;

/** A status dialog the runtime holds while it shows one (ClientManager's primary and secondary). */
public class StatusDialog {
}
