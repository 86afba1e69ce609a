package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumSet;

/**
 * Stand-in for the sign-in service: attributes of the signed-in account. The account is the one
 * named by the system property "amazon.account" (none by default), and its attribute KEY is the
 * system property "amazon.account.KEY"; a run sets them. Another account has no attributes.
 */
public class CustomerAttributeStore {

    static final String PROPERTY_ACCOUNT = "amazon.account";

    private static final String KEY_VALUE = "value";

    /**
     * Options of an attribute request.
     */
    public enum GetAttributeOptions {
    }

    /**
     * Told of an attribute request's result.
     */
    public interface Callback {
        void onResult(Bundle result);
    }

    private static CustomerAttributeStore sInstance;

    public static synchronized CustomerAttributeStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomerAttributeStore();
        }
        return sInstance;
    }

    public MAPFuture<Bundle> getAttribute(final String directedId, final String key, final Callback callback,
            EnumSet<GetAttributeOptions> options) {
        return new MAPFuture<Bundle>(() -> {
            Bundle result = new Bundle();
            if (directedId != null && directedId.equals(System.getProperty(PROPERTY_ACCOUNT))) {
                result.putString(KEY_VALUE, System.getProperty(PROPERTY_ACCOUNT + "." + key));
            }
            if (callback != null) {
                callback.onResult(result);
            }
            return result;
        });
    }

    public static String getValueOrAttributeDefault(Bundle result) {
        return result != null ? result.getString(KEY_VALUE) : null;
    }
}
