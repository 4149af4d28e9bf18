/*
 * Holds one upgrade description and can be passed between Android components as a Parcelable. It
 * carries the new version code and name, the APK download URL, a minimum version code, a bad
 * version, description text and a release time. The string constants are key names for these
 * fields; RELEASE_TIME maps releaseTime to the key "time".
 */
package com.brimemex.pockethelper.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

public class Upgrade implements Parcelable {

    private int minVersionCode;

    private String apkUrl;

    private int newVersionCode;
    private String newVersionName;

    private String description;

    /**
     * Kept as a String, unlike the int version codes.
     */
    private String badVersion;

    private long releaseTime;

    public static final String UPGRADE_PREFER = "upgrade";

    public static final String NEW_VERSION_CODE = "newVersionCode";

    public static final String NEW_VERSION_NAME = "newVersionName";

    public static final String APK_URL = "apkUrl";

    public static final String BAD_VERSION_CODE = "badVersion";

    public static final String MIN_VERSION_CODE = "minVersionCode";

    public static final String DESCRIPTION = "description";

    public static final String RELEASE_TIME = "time";

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getBadVersion() {
        return badVersion;
    }

    public void setBadVersion(String badVersion) {
        this.badVersion = badVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }
    
    public int getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional: reordering these writes without the matching reads in
        // createFromParcel shifts every later field.
        dest.writeInt(minVersionCode);
        dest.writeInt(newVersionCode);
        dest.writeString(newVersionName);
        dest.writeString(apkUrl);
        dest.writeString(description);
        dest.writeString(badVersion);
        dest.writeLong(releaseTime);
    }

    public static final Parcelable.Creator<Upgrade> CREATOR = new Creator<Upgrade>() {

        @Override
        public Upgrade createFromParcel(Parcel source) {
            // Reads back in exactly the write order: two ints, four strings, one long; a string
            // written as null is read back as null.
            Upgrade info = new Upgrade();
            info.setMinVersionCode(source.readInt());
            info.setNewVersionCode(source.readInt());
            info.setNewVersionName(source.readString());
            info.setApkUrl(source.readString());
            info.setDescription(source.readString());
            info.setBadVersion(source.readString());
            info.setReleaseTime(source.readLong());
            return info;
        }

        @Override
        public Upgrade[] newArray(int size) {
            // Used by the framework to create typed arrays when unparcelling arrays of Upgrade.
            return new Upgrade[size];
        }
    };
}
