/*
 * Holds one segment as a mutable pair of a name string and an integer progress value.
 * DragDropAdapter passes the name to Glide as the image source for its grid cell.
 */
package com.GalnoVik.Gallary.Model;

public class CustomListCutInfo {
    private String segmentName;
    private int progress;
    public CustomListCutInfo(String segment,int progress){
        this.segmentName = segment;
        this.progress = progress;

    }

    public int getProgressVal() {
        return progress;
    }

    public String getSegmentname() {
        return segmentName;
    }

    public void setProgressVal(int progress) {
        this.progress = progress;
    }

    public void setSegmentname(String name) {
        this.segmentName = name;
    }



}
