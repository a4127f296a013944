// Stand-in for the Google Maps UI settings object, over its delegate.
package androidx.lifecycle;

import mapdelegate.UiSettingsDelegate;

public class UiSettings {
    public final UiSettingsDelegate delegate;

    public UiSettings(UiSettingsDelegate delegate) {
        this.delegate = delegate;
    }
}
