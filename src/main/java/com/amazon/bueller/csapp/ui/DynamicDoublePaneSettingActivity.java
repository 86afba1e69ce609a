/*
 * Base for double-pane settings screens whose rows are added in code rather than from a preference
 * file. onCreate calls the subclass's initPreferences, which fills the screen through
 * addPreference. Every tree click goes to handlePreferenceClick and then to the parent's handling.
 * Back, left and escape close the activity, and the connectivity check runs with nagging
 * suppressed.
 */
package com.amazon.bueller.csapp.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.util.Logger;
import com.amazon.bueller.netmonapi.NetMon;
import com.amazon.device.settings.DoublePaneSettingsActivity;

/**
 * This class is a wrapper for DoublePaneSettingsActivity. It allows
 * Derivatives of this class to create preferences dynamically.
 */
public abstract class DynamicDoublePaneSettingActivity extends DoublePaneSettingsActivity {

    /**
     * Called on every tree click before the parent's handling; its boolean result is ignored here.
     */
    protected abstract boolean handlePreferenceClick(Preference preference);

    protected abstract void handlePreferenceSelected(Preference preference);

    protected abstract void initPreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only after super.onCreate has finished, so subclasses add rows to an activity the
        // parent has already set up.
        initPreferences();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Logger.d(this, "onPreferenceTreeClick : " + preference.getTitle());
        handlePreferenceClick(preference);
        // The parent's result, not the subclass's, decides whether the click counts as consumed.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected int getPrefResourceId() {
        return R.xml.empty_preference;
    }

    public int getDetailFrameId() {
        return R.id.detail_frame;
    }

    @Override
    protected int getTitleIconId() {
        return R.drawable.help_35;
    }
   
    @Override
    protected int getTitleTextId() {
        // Returning 0 here and from getDetailsPaneLayout supplies no title text resource and no
        // details layout resource.
        return 0;
    }

    @Override
    protected int getDetailsPaneLayout() {
        return 0;
    }

   
    @Override
    protected void refreshDetailsPane() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(this, "onItemSelected : In on itemSelectedListener : " + position);
        super.onItemSelected(parent, view, position, id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only these three keys are handled. Any other key returns false without calling
        // super.onKeyDown.
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_ESCAPE:
            finish();
            result = true;
            break;
        }
        return result;
    }

    /**
     * Sets the sort order, then goes through the one-argument overload, so a subclass override of
     * that overload still applies.
     */
    public void addPreference(Preference preference, int order) {
        preference.setOrder(order);
        addPreference(preference);
    }

    /**
     * Does nothing when there is no preference screen; otherwise it adds the row and then reports
     * it through onPreferenceAdded.
     */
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
    }

    public void removeAllPreference() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.removeAll();
        }
    }

    @Override
    protected void ensureNetworkConnectivity() {
        NetMon.checkConnectivity(this, NetMon.NagBehavior.SUPPRESS);
    }
}
