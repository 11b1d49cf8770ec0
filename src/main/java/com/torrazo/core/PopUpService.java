package com.torrazo.core;

/** The service holding the runtime's pop-ups; CoreApplication keeps it as HolderService. */
public class PopUpService {
}
