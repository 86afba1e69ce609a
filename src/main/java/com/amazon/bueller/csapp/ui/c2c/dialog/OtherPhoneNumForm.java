package com.amazon.bueller.csapp.ui.c2c.dialog;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.ui.c2c.PhonePreference;
import com.amazon.bueller.csapp.util.Logger;
import com.amazon.bueller.csapp.util.MarketplaceHelper;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

import java.util.Locale;

/**
 * Added to prompt user to enter a phone number in case if user chooses
 * the "other phone number(s)" option from the given list of phone numbers.
 * Uses a WizardForm for this which accepts and validates input and displays errors
 * if any while user enters the number and blocks submit until the number is proper.
 * Currently only US and Germany are supported.
 * If the user enters -
 *   US : Valid formats: 
 *        1) 10 digits not starting with a '1'.
 *        2) 11 digits starting with a '1' (not followed by another '1') - will remove the '1'
 *   GERMAN : Valid formats (6 to 14 digits):
 *            1) at least 8 digits starting with "49" - will remove the "49"
 *            2) at most 12 digits not starting with "49".
 *
 * Once the user has entered in a valid number, user has to hit the submit button to submit the form.
 * Once the submit button is hit, this class creates a new Preference object and passes back the new phone
 * number to the listener.
 *
 * The user can cancel by hitting back or home and in that case the listener won't be invoked.
 */

public class OtherPhoneNumForm implements WizardListener {

    ViewGroup viewParent;
    WizardForm wizardForm;

    /**
     * Interface used by this class to notify the user of events through the listener.
     *
     */
    public interface OtherPhoneNumFormListener {
        /**
         * Called when the form is submitted with a valid number.
         *
         * @param pref phone number as preference.
         */
        void onComplete(PhonePreference pref);
    }
    WizardField inputPhoneNum;
    OtherPhoneNumFormListener listener;

    private OtherPhoneNumForm(View viewParent, OtherPhoneNumFormListener listener) {
        this.viewParent = (ViewGroup) viewParent;
        this.listener = listener;
        wizardForm = new WizardForm((ViewGroup) viewParent, ((ViewGroup)viewParent).getContext());

        Resources res = viewParent.getResources();
        inputPhoneNum = new WizardField(6);
        //set locale for formatting and country code based  only on the first country.
        inputPhoneNum.setLocale(MarketplaceHelper.getDefaultLocale());
        inputPhoneNum.setIcon(6);
        inputPhoneNum.setLabel(res.getString(R.string.enter_phone));
        inputPhoneNum.setDescription(res.getString(R.string.ready_to_call));
        wizardForm.setFirstField(inputPhoneNum);
        wizardForm.setDefaultActionLabel(res.getString(android.R.string.ok));
        wizardForm.setWizardListener(this);
        // The form shows itself from the constructor. This object is the wizard listener, so it
        // receives validate and submit calls.
        wizardForm.showWizard();
    }

    /**
     * Wrapper to instantiate this class and display the wizard on the screen.
     *
     * @param viewParent the view on which the form is displayed.
     * @param listener the listener which gets notified upon completion of the form.
     *
     */
    public static void invokeWizard(View viewParent, OtherPhoneNumFormListener listener) {
        new OtherPhoneNumForm(viewParent, listener);
        PerformanceHelper.stop("TIME_LAUNCH_OTHER_PHONE_NO");
    }

    @Override
    public boolean validateField(WizardField field) {
        // A value is valid when getValidatedValue yields a normalized number rather than null.
        String phoneNum = getValidatedValue(field.getCurrentValue());
        return phoneNum != null;
    }

    @Override
    public String getValidateErrorMessage(WizardField field) {
        return viewParent.getResources().getString(R.string.invalid_phone_num);
    }

    @Override
    public boolean submitForm() {
        // The current value is validated again on submit. The preference gets the normalized
        // digits: "+1 (206) 555-0100" becomes "2065550100".
        String phoneNum = getValidatedValue(inputPhoneNum.getCurrentValue());
        if(phoneNum == null || phoneNum.isEmpty()) {
            return false;
        } else {
            PhonePreference pref = new PhonePreference(viewParent.getContext(), phoneNum);
            if (listener != null) {
                listener.onComplete(pref);
            }
            return true;
        }
    }
    @Override
    public WizardField getSubmitErrorField() {
        // Null reports no submit error field.
        return null;
    }
    @Override
    public String getSubmitErrorMessage() {
        // Null reports no submit error message.
        return null;
    }
    /**
     * Cancelling does nothing, so the listener is not called.
     */
    @Override
    public void cancelForm() {

    }

    //Validates the phone number entered by the user before accepting.
    private String getValidatedValue(String temp) {
        String phoneNum = null;
        int length;

        // Non-digits are dropped first, so spaces, dashes, parentheses and "+" are all accepted.
        phoneNum = removeNonNumericChars(temp);

        if(phoneNum == null) {
            return null;
        }

        length = phoneNum.length();

        // Rules follow the marketplace default locale. Any locale other than US, GERMANY or GERMAN
        // rejects every number.
        Locale locale = MarketplaceHelper.getDefaultLocale();
        if(Locale.US.equals(locale)) {
            // A 10-digit number must not start with 1. An 11-digit number must start with 1
            // followed by a non-1, and that 1 is stripped: "12065550100" becomes "2065550100".
            if((length == 10 && phoneNum.charAt(0) != '1')||
                    (length == 11 && phoneNum.charAt(0) == '1' && phoneNum.charAt(1) != '1')) {
                if(length == 11) {
                    //US Number with code; Strip the beginning 1
                    phoneNum = phoneNum.substring(1);
                }
            } else {
                Logger.i(this, "Invalid US phone number, Length:" +length);
                phoneNum = null;
            }
        } else if(Locale.GERMANY.equals(locale) || Locale.GERMAN.equals(locale)) {
            // Allows 6 to 14 digits: at least 8 with a leading 49, at most 12 without. charAt(1)
            // is reached only after length > 5 holds. "4930123456" becomes "30123456".
            if(length < 15 && length > 5 && ((phoneNum.charAt(0) == '4' && phoneNum.charAt(1) == '9' && length > 7) ||
                    (!(phoneNum.charAt(0) == '4' && phoneNum.charAt(1) == '9') && length <= 12))) {
                if((phoneNum.charAt(0) == '4' && phoneNum.charAt(1) == '9')) {
                    //GER Number with code; Strip the beginning 49
                    phoneNum = phoneNum.substring(2);
                }
            } else {
                Logger.i(this, "Invalid DE phone number, Length:" + length);
                phoneNum = null;
            }
        } else {
            phoneNum = null;
        }
        return phoneNum;
    }

    //removes all non-numeric chars; returns null for null or empty input
    private String removeNonNumericChars(String phoneNum) {
        // Input that contains no digits becomes "", which then fails every length rule.
        if (phoneNum == null || phoneNum.isEmpty()) {
            return null;
        }
        return phoneNum.replaceAll("[^0-9]","");
    }
}
