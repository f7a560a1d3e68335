/*
 * Wraps either an arbitrary object or a URL string, together with a boolean flag.
 */
package com.GalnoVik.Gallary.Model;

public class MediaModel {
    Object obj;
    boolean flag;
    public String url=null;

    /**
     * Each constructor sets only its own payload field, so the unused one stays null.
     */
    public MediaModel(Object obj,boolean flag) {
        super();
        this.obj = obj;
        this.flag=flag;
    }
    public MediaModel(String url,boolean flag) {
        super();
        this.url = url;
        this.flag=flag;
    }
    public MediaModel(boolean flag) {
        super();
        this.flag=flag;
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
