/*
 * Carries either an album's id, name and URL, or an arbitrary object, together with a boolean
 * flag.
 */
package com.GalnoVik.Gallary.config;

/**
 * Data structure for the bucket info of each album.
 */
public class BucketEntry {
    public int bucketId;
    public String bucketName;
    public String bucketUrl=null;
    boolean flag;
    Object obj;

    public BucketEntry(int id, String name, String url, boolean flag) {
        bucketId = id;
        bucketName = ensureNotNull(name);
        this.bucketUrl=url;
        this.flag=flag;
    }

    public BucketEntry(Object obj, boolean flag) {
        this.obj = obj;
        this.flag=flag;
    }

    public BucketEntry(boolean flag) {
        this.flag=flag;
    }

    /**
     * Equality uses only bucketId, so entries built with the object or flag-only constructors all
     * have id 0 and compare equal to each other.
     */
    @Override
    public boolean equals(Object entry) {
        return entry instanceof BucketEntry
                && bucketId == ((BucketEntry) entry).bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }

    /**
     * Maps null to an empty string, so the first constructor never stores a null bucketName.
     */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * @return the flag
     */
    public boolean getFlag() {
        return flag;
    }

    public Object getObj() {
        return obj;
    }
}
