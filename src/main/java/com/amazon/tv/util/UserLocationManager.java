/*
 * Holds the user's country of residence (COR) and preferred marketplace (PFM) in two in-memory
 * copies: a raw one that starts empty, and one pre-filled with defaults. Both copies are seeded
 * from the helper's persisted value at construction. updateUserLocation applies a hint at once and
 * can then start a background task. That task reads both attributes from CustomerAttributeStore,
 * retrying some errors, and on the main thread merges the result, persists it, notifies the
 * helper, reports a metric and calls the caller's callback. The static getters go through the
 * singleton, so init must run first or they throw NullPointerException.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;

import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Manages the "user location", which consists of the user's country of residence, COR (i.e., their "country"),
 * and preferred marketplace (PFM).
 */
public class UserLocationManager {

  private static final String TAG = "UserLocationManager";

  /**
   * userLocation is null when no location was read; errorDescription can be non-null even with a
   * location, for example when one field came back empty.
   */
  public static interface FetchFromMAPFinishedCallback {
    /**
     * @param isNetworkError True if any error that occurred during fetch was a network error.
     */
    void onFetchFromMAPFinished(UserLocation userLocation,
        String errorDescription,
        boolean isNetworkError);
  }

  /**
   * Outcome of one fetch attempt; isRetryableError drives the retry loop in doInBackground, and
   * isNetworkError is passed on to the callback.
   */
  private static class FetchFromMAPResult {
    public UserLocation userLocation;
    public String errorDescription;
    public boolean isRetryableError = false;
    public boolean isNetworkError = false;
  }

  /**
   * Interface for external dependencies.
   */
  public static interface Helper {
    UserLocation getPersistedUserLocation();

    void persistUserLocation(UserLocation userLocation);

    /**
     * Called after userLocation is set immediately/optimistically, and also as a result of any
     * updates from MAP.
     */
    void onUserLocationChanged(UserLocation userLocation);

    void reportUserLocationRetrievalMetric(UserLocation userLocation, String errorDescription);

    /**
     * @return Account or null if unknown/missing.
     */
    String getCurrentAccount();
  }

  private final Helper mHelper;
  private final Context mContext;

  private final UserLocation mUserLocation = new UserLocation(null, null);
  /**
   * Starts from Locale.US's country and a fixed marketplace identifier, so the OrDefault getters
   * return these until merged values replace them.
   */
  private final UserLocation mUserLocationWithDefaults =
      new UserLocation(Locale.US.getCountry(), "ATVPDKIKX0DER");

  /**
   * Null until init is called; init replaces any earlier instance.
   */
  private static UserLocationManager sInstance;

  public UserLocationManager(Helper helper, Context context) {
    mHelper = helper;
    // The application context is what the background task hands to
    // CustomerAttributeStore.getInstance.
    mContext = context.getApplicationContext();
    UserLocation userLocationFromDisk = mHelper.getPersistedUserLocation();
    mUserLocation.mergeFrom(userLocationFromDisk);

    mUserLocationWithDefaults.mergeFrom(userLocationFromDisk);
  }

  public static void init(Helper helper, Context context) {
    sInstance = new UserLocationManager(helper, context);
  }

  public static UserLocationManager getInstance() {
    return sInstance;
  }

  /**
   * Returns the live object that setUserLocation later merges into in place, so holders of it see
   * updates.
   */
  public UserLocation getUserLocation() {
    return mUserLocation;
  }

  public UserLocation getUserLocationOrDefaults() {
    return mUserLocationWithDefaults;
  }

  public static String getCountryOfResidence() {
    return getInstance().getUserLocation().getCountryOfResidence();
  }

  public static String getPreferredMarketplace() {
    return getInstance().getUserLocation().getPreferredMarketplace();
  }

  public static String getCountryOfResidenceOrDefault() {
    return getInstance().getUserLocationOrDefaults().getCountryOfResidence();
  }

  public static String getPreferredMarketplaceOrDefault() {
    return getInstance().getUserLocationOrDefaults().getPreferredMarketplace();
  }

  /**
   * Sets the user location immediately (with the values supplied), and then kicks off an
   * asynchronous refresh from MAP unless skipMAPFetch is set.
   */
  public void updateUserLocation(UserLocation userLocationHint,
      boolean skipMAPFetch,
      FetchFromMAPFinishedCallback fetchFromMAPFinishedCallback) {
    // The hint is applied synchronously before any fetch starts; a null hint is ignored by
    // setUserLocation.
    setUserLocation(userLocationHint);
    if (skipMAPFetch == false) {
      // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
      // AsyncTasks on the default serial executor.
      new FetchUserLocationFromMAPTask(fetchFromMAPFinishedCallback).executeOnExecutor(
          AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  private class FetchUserLocationFromMAPTask
      extends AsyncTask<Void, Void, FetchFromMAPResult> {

    private FetchFromMAPFinishedCallback mFetchFromMAPFinishedCallback;
    /**
     * Allows up to three attempts in total: the first plus two retries.
     */
    private static final int NUM_RETRIES = 2;

    public FetchUserLocationFromMAPTask(FetchFromMAPFinishedCallback fetchFromMAPFinishedCallback) {
      mFetchFromMAPFinishedCallback = fetchFromMAPFinishedCallback;
    }

    private String getErrorDescriptionForMAPError(int error) {
      switch (error) {
        case 1:
          return "ERROR_CODE_GENERIC_INTERNAL_ERROR";

        case 2:
          return "ERROR_CODE_KEY_NOT_FOUND";

        case 3:
          return "ERROR_CODE_ACCOUNT_NOT_REGISTERED";

        case 4:
          return "ERROR_CODE_UNABLE_TO_GET_ATTRIBUTE_ERROR";

        case 5:
          return "ERROR_CODE_UNABLE_TO_SET_ATTRIBUTE_ERROR";

        default:
          return "Unknown error";
      }
    }

    /**
     * Reads COR and then PFM one after the other, blocking this background thread on each future's
     * get().
     */
    private FetchFromMAPResult fetchFromMAP() {
      FetchFromMAPResult fetchFromMAPResult = new FetchFromMAPResult();
      try {
        String account = mHelper.getCurrentAccount();
        if (account != null) {
          CustomerAttributeStore cas = CustomerAttributeStore.getInstance(mContext);

          MAPFuture<Bundle> corFuture =
              cas.getAttribute(account,
                  "COR",
                  null,
                  EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class));

          String cor = CustomerAttributeStore.getValueOrAttributeDefault(corFuture.get());
          MAPFuture<Bundle> pfmFuture =
              cas.getAttribute(account,
                  "PFM",
                  null,
                  EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class));

          String pfm = CustomerAttributeStore.getValueOrAttributeDefault(pfmFuture.get());

          fetchFromMAPResult.userLocation = new UserLocation(cor, pfm);
        } else {
          // No account is not retryable, so doInBackground stops after this single attempt.
          fetchFromMAPResult.errorDescription = "Missing account";
        }
      } catch (MAPCallbackErrorException e) {
        // Error 4 counts as a network error and is retryable; error 1 is retryable but not a
        // network error; every other code is neither.
        int error = e.getErrorBundle().getInt("error_code_key");
        fetchFromMAPResult.errorDescription =
            "MAPCallbackErrorException - " + getErrorDescriptionForMAPError(error);

        // 4: unable to get attribute
        fetchFromMAPResult.isNetworkError = error == 4;

        // 1: generic internal error
        fetchFromMAPResult.isRetryableError =
            fetchFromMAPResult.isNetworkError
                || error == 1;
      } catch (InterruptedException e) {
        // Interrupted and execution failures leave both flags false, so they are not retried.
        fetchFromMAPResult.errorDescription = "InterruptedException";
      } catch (ExecutionException e) {
        fetchFromMAPResult.errorDescription = "ExecutionException";
      }

      // A location with a missing field is kept, and only an error is added. For example COR "US"
      // with PFM "" yields "Missing marketplace", is not retried, and is still merged by
      // onPostExecute.
      if (fetchFromMAPResult.userLocation != null) {
        if (fetchFromMAPResult.userLocation.getCountryOfResidence() == null
            || fetchFromMAPResult.userLocation.getCountryOfResidence().isEmpty()) {
          fetchFromMAPResult.errorDescription = "Missing country";
        } else if (fetchFromMAPResult.userLocation.getPreferredMarketplace() == null
            || fetchFromMAPResult.userLocation.getPreferredMarketplace().isEmpty()) {
          fetchFromMAPResult.errorDescription = "Missing marketplace";
        }
      }

      return fetchFromMAPResult;
    }

    @Override
    protected FetchFromMAPResult doInBackground(Void... voids) {
      FetchFromMAPResult fetchFromMAPResult = null;
      // doInbackground is already running in a background thread. 3 is NUM_RETRIES + 1
      for (int i = 0; i < NUM_RETRIES + 1; ++i) {
        fetchFromMAPResult = fetchFromMAP();
        // Stops on success or on a non-retryable error. If error 1 comes back three times, the
        // third result is returned with its error.
        if (fetchFromMAPResult.errorDescription == null || !fetchFromMAPResult.isRetryableError) {
          break;
        }
      }
      return fetchFromMAPResult;
    }

    @Override
    protected void onPostExecute(FetchFromMAPResult fetchFromMAPResult) {
      // Runs on the main thread. The metric is reported whether or not a location was obtained,
      // but a null location leaves both stored copies unchanged.
      setUserLocation(fetchFromMAPResult.userLocation);

      mHelper.reportUserLocationRetrievalMetric(fetchFromMAPResult.userLocation,
          fetchFromMAPResult.errorDescription);
      // The callback is optional; updateUserLocation may pass null.
      if (mFetchFromMAPFinishedCallback != null) {
        mFetchFromMAPFinishedCallback.onFetchFromMAPFinished(fetchFromMAPResult.userLocation,
            fetchFromMAPResult.errorDescription, fetchFromMAPResult.isNetworkError);
      }
    }
  }

  private void setUserLocation(UserLocation userLocation) {
    if (userLocation == null) {
      Log.i(TAG, "User location is null, return");
      return;
    }
    Log.i(TAG, String.format("Setting user location with PFM value %s",
        userLocation.getPreferredMarketplace()));

    // Both copies are merged before persisting, so the helper persists and is notified with the
    // merged raw copy, never the defaults copy.
    mUserLocation.mergeFrom(userLocation);
    mUserLocationWithDefaults.mergeFrom(userLocation);

    mHelper.persistUserLocation(mUserLocation);
    mHelper.onUserLocationChanged(mUserLocation);
  }
}
