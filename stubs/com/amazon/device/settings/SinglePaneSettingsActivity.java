package com.amazon.device.settings;

import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stand-in for the device's settings-screen library: a single pane settings screen. It shows the
 * preferences of getPrefResourceId() as a list and routes list selection to onItemSelected;
 * clicks reach onPreferenceTreeClick through the PreferenceActivity.
 */
public abstract class SinglePaneSettingsActivity extends PreferenceActivity
        implements AdapterView.OnItemSelectedListener {

    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(getMainLooper());
        addPreferencesFromResource(getPrefResourceId());
        getListView().setOnItemSelectedListener(this);
    }

    protected abstract int getPrefResourceId();

    /**
     * Called after a preference was added to the screen.
     */
    protected void onPreferenceAdded(Preference preference) {
    }

    protected void ensureNetworkConnectivity() {
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
