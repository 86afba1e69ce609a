package com.amazon.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amazon.bueller.csapp.R;

/**
 * Stand-in for the device's settings-screen library: a double pane settings screen. The list of
 * preferences sits beside a details pane (R.id.detail_frame) inside R.id.root_view; the layout of
 * getDetailsPaneLayout() is inflated into the details pane when it is not 0. The title comes from
 * getTitleTextId(). List selection goes to onItemSelected and then refreshDetailsPane.
 */
public abstract class DoublePaneSettingsActivity extends SinglePaneSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_pane_list_content);
        getListView().setOnItemSelectedListener(this);
        if (getTitleTextId() != 0) {
            setTitle(getTitleTextId());
        }
        if (getActionBar() != null && getTitleIconId() != 0) {
            getActionBar().setIcon(getTitleIconId());
        }
        if (getDetailsPaneLayout() != 0) {
            getLayoutInflater().inflate(getDetailsPaneLayout(), (ViewGroup) findViewById(R.id.detail_frame));
        }
    }

    protected abstract int getTitleIconId();

    protected abstract int getTitleTextId();

    protected abstract int getDetailsPaneLayout();

    protected abstract void refreshDetailsPane();

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        refreshDetailsPane();
    }
}
