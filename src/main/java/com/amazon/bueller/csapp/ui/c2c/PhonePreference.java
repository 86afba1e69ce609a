/*
 * A preference row that keeps a raw phone number and a locale-formatted copy, and shows the
 * formatted one as its title. The OTHER_NUM sentinel passes through formatting unchanged, so the
 * same string serves as both marker and label.
 */
package com.amazon.bueller.csapp.ui.c2c;

import android.content.Context;
import android.preference.Preference;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;

import com.amazon.bueller.csapp.util.MarketplaceHelper;

import java.io.Serializable;

/**
 * A custom preference to display phone numbers as choices.
 * 
 */

public class PhonePreference extends Preference implements Serializable {
    private static final long serialVersionUID = 7439995933876965845L;
    public static final String OTHER_NUM = "Other phone number";

    private String phoneNum, formatedNum;

    public PhonePreference(Context context, String phoneNum) {
        super(context);
        this.phoneNum = phoneNum;
        formatedNum = format(phoneNum);
        setTitle(formatedNum);
    }

    public String getPhoneNum() {
        return phoneNum;
    }
    
    public String getFormattedPhoneNum() {
    	return formatedNum;
    }
    
    /**
     * Both stored values are refreshed here, but the title is set only in the constructor and is
     * not changed by this method.
     */
    public void setPhoneNum(String phoneNum) {
    	this.phoneNum = phoneNum;
    	formatedNum = format(phoneNum);
    }

    private String format(String phoneNum) {
        String formattedPhone;
        if(OTHER_NUM.equals(phoneNum)) {
            formattedPhone = OTHER_NUM;
        } else {
            SpannableStringBuilder sphoneNum = new SpannableStringBuilder(phoneNum);
            // formatNumber rewrites the builder in place, using the format type for the
            // marketplace default locale, so toString afterwards returns the formatted text.
            PhoneNumberUtils.formatNumber(sphoneNum,
                    PhoneNumberUtils.getFormatTypeForLocale(MarketplaceHelper.getDefaultLocale()));
            formattedPhone = sphoneNum.toString();
        }
        return formattedPhone;
    }
}
