package com.amazon.bueller.csapp.ui.c2c;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.util.MarketplaceHelper;

/**
 * A special implementation of a fragment to show an image related to the issue.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IssueImageFragment extends Fragment {

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.details_c2c_image, container, false);
        TextView tv = (TextView)v.findViewById(R.id.issuetextView);
        // The layout's text is used as a format pattern and the support URL fills its placeholder.
        // The string must contain no format specifiers beyond that one.
        tv.setText(String.format(tv.getText().toString(), MarketplaceHelper.getSupportUrl()));
        return v;
	}
}
