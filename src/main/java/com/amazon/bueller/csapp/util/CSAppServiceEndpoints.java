/*
 * Looks up the device serial and platform value for an account in the customer attribute store,
 * then builds app-local settings for realm, metrics server, metrics report suite and service URL.
 * The realm comes first because the other three setting keys, and the report-suite default, are
 * built from its value, so each realm reads its own overrides. The constructor does all lookups
 * once and copies the two metrics values into the default shared preferences. The getters then
 * read the settings, falling back to fixed defaults if a setting object is null.
 */
package com.amazon.bueller.csapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazon.dcp.settings.SettingString;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;

import java.util.EnumSet;

/**
 * A Utility class used to store the urls for CSApp service calls.
 */
public class CSAppServiceEndpoints {

    private boolean isInitialized;
    private String dsn;
    private String pfm;
    private SettingString mRealm;
    private SettingString mAdmsServer;
    private SettingString mAdmsRsid;
    private SettingString mServerUrl;

    /** Object constructor. Actual setting of values for end point depend on the users device type, which is establised by inspecting the user account.
     * If no device type is found device type will default to ATVPDKIKX0DER. */
    public CSAppServiceEndpoints(Context mAppContext, String mDirectedId){
        // The serial may be null when the directed id is null or the lookup fails; unlike the
        // platform value it gets no default.
        this.dsn = getCustomerAttribute(mAppContext, mDirectedId, "com.amazon.dcp.sso.token.device.deviceserialname");
        this.pfm = getCustomerAttribute(mAppContext, mDirectedId, "PFM");
        if(this.pfm == null){
            Logger.i(CSAppServiceEndpoints.class,"Defaulting CSApp PFM to : ATVPDKIKX0DER, mDirectedId : " + mDirectedId );
            //non null because pfm is a key.
            this.pfm = "ATVPDKIKX0DER";
        }

        Logger.i(CSAppServiceEndpoints.class, "Initializing CSAppServiceEndpoints using PFM : " + pfm);

        // The platform value itself is the setting key, so each device type can map to its own
        // realm; with no stored value the realm is "USAmazon".
        mRealm = new SettingString(SettingsNamespace.AppLocal, pfm, "USAmazon");
        mAdmsServer = new SettingString(SettingsNamespace.AppLocal, "admserver_" + mRealm.getValue(),"metrics-collector.example");
        // getDefaultAdmsRsid reads mRealm, so this line must stay after mRealm is assigned or it
        // throws a NullPointerException.
        mAdmsRsid = new SettingString(SettingsNamespace.AppLocal, "admrsid_" + mRealm.getValue(), getDefaultAdmsRsid());

        String defaultServerUrl = "https://cs-preprod.example";

        mServerUrl = new SettingString(SettingsNamespace.AppLocal, "CSAppService_" + mRealm.getValue(), defaultServerUrl);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = preferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // other readers of these two keys get the values resolved here.
        editor.putString("CSAppService_admrsid", mAdmsRsid.getValue());
        editor.putString("CSAppService_admserver", mAdmsServer.getValue());
        editor.apply();
        // Set only after every setting is built and the preferences are written; an exception
        // earlier leaves the object unconstructed.
        this.isInitialized = true;
        Logger.i(CSAppServiceEndpoints.class, "CSAppServiceEndpoints initialized, Server : " + mServerUrl.getValue());
    }

    public boolean isInitialized(){
        return isInitialized;
    }

    public String getDsn(){
        return dsn;
    }

    public String getPFM(){
        return pfm;
    }

    public String getRealm(){
        String realm;
        if(mRealm != null){
            realm = mRealm.getValue();
        }else{
            Logger.w(CSAppServiceEndpoints.class,"Error: mRealm is null, settings to default : USAmazon");
            realm = "USAmazon";
        }
        return realm;
    }

    public String getServerUrl(){
        String serverUrl;
        if(mServerUrl != null){
            serverUrl = mServerUrl.getValue();
        }else{
            String url = "https://cs-preprod.example";
            Logger.w(CSAppServiceEndpoints.class, "Error: serverUrl null, settings to default : " + url );
            serverUrl = "https://cs-preprod.example";
        }
        return serverUrl;
    }

    public String getAdmsRsid(){
        String admsRsid;
        if(mAdmsRsid != null) {
            admsRsid = mAdmsRsid.getValue();
        }else{
            Logger.w(CSAppServiceEndpoints.class,"Error: AdmsRsid was null, settings to : YOUR_ADMS_RSID");
            admsRsid = "YOUR_ADMS_RSID";
        }
        return admsRsid;
    }

    public String getAdmsServer(){
        String admsServer;
        if(mAdmsServer != null) {
            admsServer = mAdmsServer.getValue();
        }else{
            Logger.w(CSAppServiceEndpoints.class, "Error: AdmsServer was null, settings to : metrics-collector.example");
            admsServer = "metrics-collector.example";
        }
        return admsServer;
    }

    private String getCustomerAttribute(Context mAppContext, String mDirectedId, String key){

        if(mDirectedId == null){
            Logger.e(this,"getCustomerAttribute(), mDirectedId was null, returning null attribute for " + key);
            return null;
        }

        CustomerAttributeStore customerAttStore = CustomerAttributeStore.getInstance(mAppContext);
        try {
            // get() blocks until the attribute lookup finishes; any failure, including
            // interruption, is logged below and the method returns null.
            Bundle corBundle = customerAttStore.getAttribute(mDirectedId, key, null, EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class)).get();
            String valueOrAttributeDefault = CustomerAttributeStore.getValueOrAttributeDefault(corBundle);
            Logger.i(this, "CustomerAttribute : " + key + " :" + valueOrAttributeDefault);
            return valueOrAttributeDefault;

        } catch (Exception e){
            Logger.e(this,"Unable to get " + key + " for account : " + mDirectedId);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns Default Adobe rsid in the format of: acs[first two letters of realm]-prod
     * In cases where the realm is null or shorter than two characters, the default rsid is returned.
     * @return realm appended to the string "acs" and "-prod"
     */
    private String getDefaultAdmsRsid() {

        String realm = mRealm.getValue();

        // A null or one-letter realm such as "U" cannot supply two letters for the prefix, so the
        // fixed default is used.
        if ( realm == null || realm.length() < 2 ) {
            return "YOUR_ADMS_RSID";
        }
        // For realm "USAmazon": substring gives "US", lowercased to "us", producing "acsus-prod".
        return "acs" + mRealm.getValue().substring(0,2).toLowerCase() + "-prod";
    }

}
