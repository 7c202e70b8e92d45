/*
 * Callback a zone uses to report that its state changed.
 */
package com.weltaTra.Devices;

public interface NilesStateChanged {
    public void OnNilesStateChanged(int zone);

}
