// Stand-in for the Google Maps UI settings delegate: keeps whether the map controls are on.
package mapdelegate;

import android.os.RemoteException;

public class UiSettingsDelegate {
    public boolean controlsEnabled;

    public void enableControls() throws RemoteException {
        controlsEnabled = true;
    }
}
