/*
 * Shows the phone numbers a customer can call about the issue passed in the launching intent, and
 * sends each click either to a number-entry wizard or straight to a call confirmation dialog.
 * onCreate stores the issue, and invokeConfirmationDialog later hands it to every dialog it opens.
 * initPreferences builds the list, a row selection shows an IssueImageFragment in the detail
 * frame, and a click acts only while the network is connected.
 */
package com.amazon.bueller.csapp.ui.c2c;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.amazon.bueller.csapp.CSAppApplication;
import com.amazon.bueller.csapp.NetworkDroppedDialog;
import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.model.AccountInfo;
import com.amazon.bueller.csapp.model.Issue;
import com.amazon.bueller.csapp.ui.TaskCallbackDPSActivity;
import com.amazon.bueller.csapp.ui.c2c.dialog.CallConfirmationDialog;
import com.amazon.bueller.csapp.ui.c2c.dialog.OtherPhoneNumForm;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;

import java.util.List;

/**
 * The activity to show the phone numbers relevant to the issue in the category so that the
 * customer can call.
 */
public class PhoneListActivity extends TaskCallbackDPSActivity implements OtherPhoneNumForm.OtherPhoneNumFormListener {

	private Issue issue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		Bundle extras = intent.getExtras();
		// The issue is read once here and reused for every call this screen confirms, whether the
		// number came from the list or from the wizard.
		issue = (Issue) extras.get("issue");
	}

	@Override
	protected int getTitleTextId() {
		return R.string.title_phone;
	}

    @Override
    protected int getLoadingTitleId() {
        return R.string.title_contactUs;
    }

    @Override
    protected void initPreferences() {

    	CSAppSettings settings = CSAppSettings.getInstance();

    	// Account numbers are listed only when settings report one; mobile numbers are added
    	// first, then voice numbers, each list skipped when null or empty.
    	if(settings.accountHasPhoneNumber()) {
    	    //fetch mobile no !
    	    AccountInfo accountInfo = settings.getAccountInfo();
    	    List<String> listPhoneNums = accountInfo.getMobilePhone();
    	    if (listPhoneNums != null && listPhoneNums.size() > 0) {
    		    Logger.d(this, "Adding phone : " + listPhoneNums);
    		    for (String phoneNumber: listPhoneNums) {
            		addPreference(new PhonePreference(this, phoneNumber));
            	}
    	    }

    	    //fetch voice phone number !
    	    listPhoneNums = accountInfo.getVoicePhone();
    	    if (listPhoneNums != null && listPhoneNums.size() > 0) {
    		    Logger.d(this, "Adding phone : " + listPhoneNums);
    		    for (String phoneNumber: listPhoneNums) {
            		addPreference(new PhonePreference(this, phoneNumber));
            	}
    	    }
        }


        Logger.d(this, "Adding Other phone number");
    	// This row is added whatever the account holds, so the list always has at least one entry;
    	// its value is the OTHER_NUM sentinel checked in handlePreferenceClick.
    	addPreference(new PhonePreference(this, PhonePreference.OTHER_NUM));
    	
    	PerformanceHelper.stop("TIME_LAUNCH_CONTACT_US_TOPIC");
	}

	@Override
	protected void handlePreferenceSelected(Preference preference) {
        Fragment frg = getFragmentManager().findFragmentById(getDetailFrameId());
        // The fragment is replaced only when the frame does not already hold an
        // IssueImageFragment, so moving between rows does not rebuild it each time.
        if (frg == null || !(frg instanceof IssueImageFragment)) {
        	getFragmentManager().beginTransaction().replace(getDetailFrameId(), new IssueImageFragment()).commit();
        }
	}

	@Override
	protected boolean handlePreferenceClick(Preference preference) {
        
		if (CSAppSettings.getInstance().isNetworkConnected()) {
			if (preference instanceof PhonePreference) {
				PerformanceHelper.start("TIME_LAUNCH_READY_TO_CALL");
        		PhonePreference phPref = (PhonePreference)preference;
        		// The sentinel row opens the wizard instead of calling; the wizard reports the
        		// entered number through onComplete, which reaches the same confirmation dialog.
        		if (PhonePreference.OTHER_NUM.equals(phPref.getPhoneNum())) {
	        		//prompt for the number in a wizard form
	        		OtherPhoneNumForm.invokeWizard(this.findViewById(R.id.root_view), this);
	        		PerformanceHelper.start("TIME_LAUNCH_OTHER_PHONE_NO");
	        	} else {
	        		//invoke call
	        		invokeConfirmationDialog(phPref);
	        	}
        	}
			return false;
		} else {
			// With no network, nothing about the chosen number is started; only the
			// dropped-network dialog appears.
			NetworkDroppedDialog.show(this);
        	return true;
		}
	}
	
	//Implementation of the interface. This will be called when user submits
	//a number in the wizard form.

    @Override
    public void onComplete(PhonePreference pref) {
		invokeConfirmationDialog(pref);
    }
    
    
    private void invokeConfirmationDialog(PhonePreference preference){
    	CallConfirmationDialog.show(this, issue, preference);
    }

    @Override
    protected void taskRetry() {
        // No tasks being run.
    }
    
    @Override
    protected void onResume() {
    	// The activity is registered as current before the superclass resumes.
    	CSAppApplication.currentActivity = this;
    	super.onResume();
    }

}
