// Stand-in for the Google Maps UI settings object, over its delegate.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IUiSettingsDelegate;

public class UiSettings {
    public final IUiSettingsDelegate delegate;

    public UiSettings(IUiSettingsDelegate delegate) {
        this.delegate = delegate;
    }
}
