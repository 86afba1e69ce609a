/*
 * Base for single-pane settings screens built in code. onCreate calls initPreferences, which is a
 * no-op unless overridden, and then stops the cold and warm launch timers. Tree clicks are
 * answered only by handlePreferenceClick. A selection change passes the chosen row to
 * handlePreferenceSelected before the parent sees it.
 */
package com.amazon.bueller.csapp.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.util.Logger;
import com.amazon.bueller.netmonapi.NetMon;
import com.amazon.device.settings.SinglePaneSettingsActivity;

/**
 * This class is a wrapper for SinglePaneSettingsActivity. It allows
 * Derivatives of this class to create preferences dynamically.
 */
public abstract class DynamicSinglePaneSettingActivity extends SinglePaneSettingsActivity {

    protected abstract boolean handlePreferenceClick(Preference preference);

    protected abstract void handlePreferenceSelected(Preference preference);

    /**
     * Optional hook, empty by default, where the double-pane base makes it abstract.
     */
    protected void initPreferences() {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPreferences();

        // Both timers are stopped after the rows are built, so each measured launch includes
        // building them.
        PerformanceHelper.stop("TIME_LAUNCH_SETTINGS_COLD");
        PerformanceHelper.stop("TIME_LAUNCH_SETTINGS_WARM");
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Logger.d(this, "onPreferenceTreeClick : " + preference.getTitle());
        // The subclass's result is returned directly, and the parent's onPreferenceTreeClick is
        // never called.
        return handlePreferenceClick(preference);
    }

    /**
     * Passes the newly selected preference to handlePreferenceSelected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(this, "onItemSelected : In on itemSelectedListener : " + position);
        // Needs a non-null preference screen, unlike the add and remove helpers, which check for
        // null. The position indexes the rows of the root screen.
        handlePreferenceSelected(getPreferenceScreen().getPreference(position));
        super.onItemSelected(parent, view, position, id);
    }

    /**
     * Sets the order, then goes through the one-argument overload, which skips the add when there
     * is no screen.
     */
    public void addPreference(Preference preference, int order) {
        preference.setOrder(order);
        addPreference(preference);
    }

    public void addPreference(Preference preference) {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.addPreference(preference);
            onPreferenceAdded(preference);
        }

    }

    public void removePreference(Preference preference) {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.removePreference(preference);
        }
    };

    public void removeAllPreference() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.removeAll();
        }
    }

    /**
     * Checks connectivity with NagBehavior.SUPPRESS instead of the parent's own check.
     */
    @Override
    protected void ensureNetworkConnectivity() {
        NetMon.checkConnectivity(this, NetMon.NagBehavior.SUPPRESS);
    }
}
