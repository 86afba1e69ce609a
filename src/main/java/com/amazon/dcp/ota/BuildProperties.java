/*
 * Holds a device's build properties as a string map and exposes accessors for the version number,
 * version name, signature type and product name. writeToParcel writes a format version followed by
 * the map as a Serializable. fromParcel reads them back in that same order, rejects any other
 * version, and rebuilds the object through the constructor.
 */
package com.amazon.dcp.ota;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.dcp.framework.Checks;

import java.util.HashMap;
import java.util.Map;

class BuildProperties implements Parcelable {

    /**
     * Format version of the parcel layout; the reader rejects any parcel whose version differs
     * from this value.
     */
    private static final int VERSION = 1;

    static final String SIGNATURE_TYPE_KEY = "ro.build.lab126.sign.type";
    static final String VERSION_NUMBER_KEY = "ro.build.version.number";
    static final String VERSION_NAME_KEY = "ro.build.version.release";
    static final String PRODUCT_NAME_KEY = "ro.product.name";

    private final HashMap<String, String> mProperties;

    BuildProperties(Map<String, String> properties) {
        Checks.checkNotNull(properties, IllegalArgumentException.class, "properties may not be null");

        // A HashMap is kept because it is written to the parcel as a Serializable.
        if (properties instanceof HashMap) {
            // A HashMap argument is kept as-is rather than copied, so later changes the caller
            // makes to it show through here.
            mProperties = (HashMap<String, String>)properties;
        } else {
            mProperties = new HashMap<>(properties);
        }
    }

    public Integer getVersionNumber() {
        Integer buildNumber = null;

        try {
            // A missing key hands parseInt null, which also throws NumberFormatException, so a
            // missing value and a non-numeric one such as "abc" both give null, while "25" gives
            // 25.
            buildNumber = Integer.parseInt(mProperties.get(VERSION_NUMBER_KEY));
        } catch (NumberFormatException ignored) {
        }

        return buildNumber;
    }

    public String getVersionName() {
        return mProperties.get(VERSION_NAME_KEY);
    }

    public String getSignatureType() {
        return mProperties.get(SIGNATURE_TYPE_KEY);
    }

    public String getProductName() {
        return mProperties.get(PRODUCT_NAME_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(VERSION);
        dest.writeSerializable(mProperties);
    }

    public static final Creator<BuildProperties> CREATOR = new Creator<BuildProperties>() {
        @Override
        public BuildProperties createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public BuildProperties[] newArray(int size) {
            return new BuildProperties[size];
        }
    };

    private static BuildProperties fromParcel(Parcel source) {
        int parcelVersion = source.readInt();
        // A parcel written with another format version, for example v2, fails here with "Expected
        // parcel v1, but received v2."
        Checks.checkEquals(VERSION, parcelVersion, UnsupportedOperationException.class,
                String.format("Expected parcel v%d, but received v%d.", VERSION, parcelVersion));

        @SuppressWarnings("unchecked")
        // writeToParcel stores a HashMap<String, String>.
        Map<String, String> props = (Map<String, String>)source.readSerializable();
        // The deserialized map is normally a HashMap, so the constructor keeps it without copying.
        return new BuildProperties(props);

    }
}
