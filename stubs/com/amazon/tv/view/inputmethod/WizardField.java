package com.amazon.tv.view.inputmethod;

import android.widget.EditText;

import java.util.Locale;

/**
 * Stand-in for the device's on-screen wizard form: one input field with its label and
 * description. Its current value is what the user typed into it once the form is shown.
 */
public class WizardField {

    private final int inputType;
    private Locale locale;
    private int icon;
    private String label;
    private String description;
    EditText input;

    public WizardField(int inputType) {
        this.inputType = inputType;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    String getLabel() {
        return label;
    }

    String getDescription() {
        return description;
    }

    public String getCurrentValue() {
        return input != null ? input.getText().toString() : null;
    }
}
