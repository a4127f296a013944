// Stand-in for the Google Maps UI settings delegate: keeps whether the map controls are on.
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

public class IUiSettingsDelegate {
    public boolean controlsEnabled;

    public void enableControls() throws RemoteException {
        controlsEnabled = true;
    }
}
