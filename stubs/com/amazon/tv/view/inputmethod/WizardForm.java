package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the device's on-screen wizard form, shown inside the given parent view: the first
 * field's label, description and input, an error line and the default action button. The button
 * asks the listener to validate the field and shows its error text, then submits; a submitted or
 * cancelled (Back) form goes away.
 */
public class WizardForm {

    private final ViewGroup parent;
    private final Context context;
    private WizardField firstField;
    private String defaultActionLabel;
    private WizardListener listener;
    private LinearLayout formView;

    public WizardForm(ViewGroup parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    public void setFirstField(WizardField field) {
        firstField = field;
    }

    public void setDefaultActionLabel(String label) {
        defaultActionLabel = label;
    }

    public void setWizardListener(WizardListener listener) {
        this.listener = listener;
    }

    public void showWizard() {
        formView = new LinearLayout(context);
        formView.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(context);
        label.setText(firstField.getLabel());
        TextView description = new TextView(context);
        description.setText(firstField.getDescription());
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        final TextView error = new TextView(context);
        Button action = new Button(context);
        action.setText(defaultActionLabel);

        firstField.input = input;
        action.setOnClickListener(view -> {
            if (!listener.validateField(firstField)) {
                error.setText(listener.getValidateErrorMessage(firstField));
            } else if (listener.submitForm()) {
                parent.removeView(formView);
            } else if (listener.getSubmitErrorMessage() != null) {
                error.setText(listener.getSubmitErrorMessage());
            }
        });
        input.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                listener.cancelForm();
                parent.removeView(formView);
                return true;
            }
            return false;
        });

        formView.addView(label);
        formView.addView(description);
        formView.addView(input);
        formView.addView(error);
        formView.addView(action);
        parent.addView(formView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        input.requestFocus();
    }
}
