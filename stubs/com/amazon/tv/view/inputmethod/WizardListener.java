package com.amazon.tv.view.inputmethod;

/**
 * Stand-in for the device's on-screen wizard form: what the form asks of its owner.
 */
public interface WizardListener {

    boolean validateField(WizardField field);

    String getValidateErrorMessage(WizardField field);

    boolean submitForm();

    WizardField getSubmitErrorField();

    String getSubmitErrorMessage();

    void cancelForm();
}
