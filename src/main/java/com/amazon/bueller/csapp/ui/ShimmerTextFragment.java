/*
 * Fragment that shows one text either plainly or inside a shimmer layout. The static factory used
 * to create it decides which; both the text and the mode sit in final fields that are read when
 * the view is inflated.
 */
package com.amazon.bueller.csapp.ui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.bueller.csapp.R;

/**
 * General Shimmer text fragment.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShimmerTextFragment extends Fragment {

    private final String text;

    private final boolean isShimmerView;

    /**
     * Used when the fragment is built without a factory: text stays null and the plain layout is
     * chosen.
     */
    public ShimmerTextFragment() {
        this.text = null;
        this.isShimmerView = false;
    }

    private ShimmerTextFragment(String text, boolean doShimmerView) {
        this.text = text;
        this.isShimmerView = doShimmerView;
    }

    public static ShimmerTextFragment createTextViewInstance(String text) {
        return new ShimmerTextFragment(text, false);
    }

    public static ShimmerTextFragment createShimmerViewInstance(String text) {
        return new ShimmerTextFragment(text, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (isShimmerView) {
            view = inflater.inflate(R.layout.details_shimmer_view, container, false);

            TextView textView = (TextView) view.findViewById(R.id.shimmerTextView);
            // The layout's own text is used as a format pattern that the given text fills; e.g. a
            // pattern "Loading %s" with "FAQs" shows "Loading FAQs".
            textView.setText(String.format(textView.getText().toString(), text));

        } else {
            view = inflater.inflate(R.layout.details_text_view, container, false);

            TextView textView = (TextView) view.findViewById(R.id.textView);
            // The plain layout shows the given text unchanged.
            textView.setText(text);
        }

        return view;
    }
}
