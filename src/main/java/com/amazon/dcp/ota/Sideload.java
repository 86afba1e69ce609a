package com.amazon.dcp.ota;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.dcp.framework.Checks;

import java.io.File;

/**
 * Contains information about a sideloaded package: its on-disk file and the product, build and
 * version information that came with it.
 */
public class Sideload implements Parcelable {

    private static final int VERSION = 1;

    /** Parcelable Constructor */
    public static final Parcelable.Creator<Sideload> CREATOR =
            new Parcelable.Creator<Sideload>() {
                public Sideload createFromParcel(Parcel in) {
                    return fromParcel(in);
                }

                public Sideload[] newArray(int size) {
                    return new Sideload[size];
                }
    };

    private final BuildProperties mProperties;
    private File mFile;

    Sideload(final File file, final BuildProperties properties) {
        Checks.checkNotNull(file, IllegalArgumentException.class, "file may not be null");
        Checks.checkNotNull(properties, IllegalArgumentException.class,
                "properties may not be null");
        mFile = file;
        mProperties = properties;
    }

    /**
     * @return The file instance which describes the on-disk location of this sideload.
     */
    public File getFile() {
        return mFile;
    }

    /**
     * Changes the on-disk location of this sideload.
     *
     * @param file the file to set
     */
    public void setFile(final File file) {
        Checks.checkNotNull(file, IllegalArgumentException.class, "file may not be null");
        mFile = file;
    }

    /**
     * @return the internal version number of this sideload.
     */
    public Integer getVersionNumber() {
        return mProperties.getVersionNumber();
    }

    /**
     * @return the human-readable version string of this sideload.
     */
    public String getVersionName() {
        return mProperties.getVersionName();
    }

    /**
     * @return The signature type (prod-keys, dev-keys, etc.) as specified in the file.
     */
    public String getSignatureType() {
        return mProperties.getSignatureType();
    }

    /** @return The product name this sideload was built for. */
    public String getProductName() {
        return mProperties.getProductName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Parcel format version marker
        dest.writeInt(VERSION);
        dest.writeSerializable(getFile());
        dest.writeParcelable(mProperties, 0);

    }

    private static Sideload fromParcel(final Parcel source) {
        // Fail parcels that are not from this version
        int version = source.readInt();
        Checks.checkEquals(VERSION, version, IllegalArgumentException.class,
                String.format("Expected parcel v%d, but received v%d.", VERSION, version));
        return new Sideload(
                (File) source.readSerializable(),
                (BuildProperties) source.readParcelable(BuildProperties.class.getClassLoader()));
    }
}
