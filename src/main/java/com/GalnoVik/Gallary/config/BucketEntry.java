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

    /**
     * A null name becomes "". The other constructors leave bucketName null and bucketId 0.
     */
    public BucketEntry(int id, String name, String bURL, boolean falg) {
        bucketId = id;
        bucketName = ensureNotNull(name);
        this.bucketUrl=bURL;
        this.flag=falg;
    }

    public BucketEntry(Object obj, boolean flag1) {
        this.obj = obj;
        this.flag=flag1;
    }

    public BucketEntry(boolean flag1) {
        this.flag=flag1;
    }

    /**
     * Equality and hash use bucketId only. Entries built without an id all share 0 and compare
     * equal.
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
