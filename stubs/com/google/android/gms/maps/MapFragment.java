// Stand-in for the Google Maps fragment (com.google.android.gms.maps.MapFragment): a plain framework
// Fragment whose delegateHelper hands a map to the callbacks once the fragment is created.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    public final MapFragmentDelegateHelper delegateHelper = new MapFragmentDelegateHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegateHelper.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }
}
