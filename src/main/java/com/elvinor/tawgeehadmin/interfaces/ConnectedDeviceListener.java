/*
 * Callback with no arguments, fired through onChange to signal a change.
 */
package com.elvinor.tawgeehadmin.interfaces;

public interface ConnectedDeviceListener {
    void onChange();
}
