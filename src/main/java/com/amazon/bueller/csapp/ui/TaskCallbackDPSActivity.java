/*
 * Double-pane settings screen that shows one placeholder row while an async REST task runs, and
 * builds the real rows through initPreferences once onAsyncTaskCompleted gets a non-null result.
 * The prefsAdded flag is set only by non-placeholder adds and is cleared when the screen empties,
 * so resume and completion rebuild only while no real rows exist. Selecting a placeholder puts a
 * ShimmerTextFragment in the detail frame; clicking one either retries the task or closes the
 * screen.
 */
package com.amazon.bueller.csapp.ui;

import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.rest.RestAsyncTask;
import com.amazon.bueller.csapp.util.Logger;

/**
 * This abstract class extends DynamicDoublePaneSettingActivity for implementing a callback based async task. Subclasses extending this class must
 * specify what request of information they are doing by implementing the taskRetry() and getLoadingTitleId(). 
 */
public abstract class TaskCallbackDPSActivity extends DynamicDoublePaneSettingActivity
        implements RestAsyncTask.OnAsyncTaskCompleted {

    /**
     * Last placeholder detail fragment shown; it is removed when a real row is selected.
     */
    protected ShimmerTextFragment currDetailFrag;

    /**
     * True once a non-placeholder row has been added.
     */
    protected boolean prefsAdded;

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(this, "onResume called");
        // Rebuilds on each resume until real rows exist, dropping any placeholder first.
        if (!prefsAdded) {
            removeAllPreference();
            initPreferences();
        }
    }

    /**
     * Posts to the main handler, so the selection runs later from its queue instead of during the
     * current call.
     */
    protected void setSelectionInPost(final int index) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.i(this, "setSelectionInPost Index :" + index);
                TaskCallbackDPSActivity.this.setSelection(index);
            }
        });
    }

    /**
     * Replaces the whole list with the single retry row.
     */
    protected void initFailedToFetchData() {
        addPreference(R.string.retry);
    }

    protected void initFetchingData() {
        addPreference(R.string.cancelLoading);
    }

    @Override
    public void addPreference(Preference preference) {
        this.addPreference(preference, false);
    }

    /**
     * customPref marks a placeholder row, which is added without setting prefsAdded.
     */
    private void addPreference(Preference preference, boolean customPref) {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.addPreference(preference);
            onPreferenceAdded(preference);
            if (!customPref && !prefsAdded) {
                prefsAdded = true;
            }
        }
    }

    /**
     * Clearing first keeps exactly one placeholder on screen and resets prefsAdded; e.g. after a
     * retry click the list holds only the cancelLoading row.
     */
    protected final void addPreference(int stringResource) {
        Preference pref = new Preference(this);
        pref.setTitle(stringResource);
        removeAllPreference();
        addPreference(pref, true);
    }

    @Override
    public void removePreference(Preference preference) {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.removePreference(preference);
            // Removing one of several rows keeps the flag set; only an empty screen clears it.
            if (screen.getPreferenceCount() == 0) {
                prefsAdded = false;
            }
        }

    }

    @Override
    public void removeAllPreference() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.removeAll();
            prefsAdded = false;
        }
    }

    @Override
    public void onAsyncTaskCompleted(Uri requestUri, BaseModel result) {
        // Ignored once real rows exist, so a late result cannot rebuild a screen that is already
        // filled.
        if (!prefsAdded) {
            if (result != null) {
                removeAllPreference();
                initPreferences();
            } else {
                taskFailed();
            }
        }
    }

    protected void taskFailed() {
        addPreference(R.string.retry);        
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(this, "onItemSelected : In on itemSelectedListener : " + position);

        // Placeholder rows are consumed here and never reach handlePreferenceSelected.
        Preference pref = getPreferenceScreen().getPreference(position);
        if (pref != null) {
            boolean isCustom = handleCustomPrefSelected(pref);
            if (!isCustom) {
                handlePreferenceSelected(pref);
            }
        }

        super.onItemSelected(parent, view, position, id);
    }

    protected boolean handleCustomPrefSelected(Preference pref) {
        boolean isCustom = true;
        int titleResId = pref.getTitleRes();
        // Rows are told apart only by their title resource id.
        if (titleResId == R.string.cancelLoading) {
            // The loading row shows a shimmer view whose pattern is filled with
            // getLoadingTitleText.
            getFragmentManager().beginTransaction().replace(getDetailFrameId(),
                    currDetailFrag = ShimmerTextFragment.createShimmerViewInstance(getLoadingTitleText())).commit();
        } else if (titleResId == R.string.retry) {
            getFragmentManager().beginTransaction().replace(getDetailFrameId(),
                    currDetailFrag = ShimmerTextFragment.createTextViewInstance(getResources().getString(R.string.server_call_failed))).commit();
        } else {
            // Any other row removes the last placeholder fragment and is reported as not custom.
            if (currDetailFrag != null) {
                getFragmentManager().beginTransaction().remove(currDetailFrag).commit();
            }
            isCustom = false;
        }
        return isCustom;
    }

    protected String getLoadingTitleText() {
        return (String) getResources().getText(getLoadingTitleId());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Logger.d(this, "onPreferenceTreeClick : " + preference.getTitle());
        if (preference != null) {
            boolean isCustom = handleCustomPrefClicked(preference);
            if (!isCustom) {
                return handlePreferenceClick(preference);
            }
        }
        // Placeholder clicks return false, and the parent's onPreferenceTreeClick is never called
        // here.
        return false;
    }

    /**
     * Preference click logic tied to all custom preferences
     */
    protected boolean handleCustomPrefClicked(Preference pref) {
        boolean isCustom = true;
        int titleResId = pref.getTitleRes();
        if (titleResId == R.string.retry) {
            // The subclass restarts the task, and the retry row is then swapped for the loading
            // row.
            taskRetry();
            addPreference(R.string.cancelLoading);
        } else if (titleResId == R.string.cancelLoading) {
            finish();
        } else {
            isCustom = false;
        }
        return isCustom;
    }

    /**
     * Retries the previously failed task
     */
    protected abstract void taskRetry();
    
    protected abstract int getLoadingTitleId();

    /**
     * {@inheritDoc}
     */
    @Override
    protected abstract boolean handlePreferenceClick(Preference preference);

}
