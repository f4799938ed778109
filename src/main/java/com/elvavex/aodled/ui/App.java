/*
 * Immutable package and label pair, compared by identity since equals isn't overridden.
 */
package com.elvavex.aodled.ui;

/** An app: its package name and display label. */
public final class App {
    public final String pkg;
    public final String label;
    public App(String pkg, String label) { this.pkg = pkg; this.label = label; }
}
