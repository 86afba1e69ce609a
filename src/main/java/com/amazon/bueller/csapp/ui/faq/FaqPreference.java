package com.amazon.bueller.csapp.ui.faq;

import android.content.Context;
import android.preference.Preference;

/**
 * A preference showing a FAQ question as its title and keeping its answer for the details pane.
 */
public class FaqPreference extends Preference {

    private final String answer;

    public FaqPreference(Context context, String question, String answer) {
        super(context);
        setTitle(question);
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }
}
