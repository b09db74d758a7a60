/*
 * Mutable holder for an album: id, name, a cover id and Uri, and a picture count that
 * countOneMorePicture raises by one per call.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.dto;

import android.net.Uri;

public class JOS_BARLW_Album {
     String name;
    private String id;
    /**
     * Starts at 0; there is no setter, so it only grows.
     */
    private int count;
    Integer coverId;
    private Uri coverUri;

    public void setId(String id) {
        this.id = id;
    }
    public void setCoverId(Integer coverId) {
        this.coverId = coverId;
    }
    public void setCoverUri(Uri coverUri) {
        this.coverUri = coverUri;
    }

    public String getName() {
        return name;
    }
    public int getCount() {
        return count;
    }
    public String getId() {
        return id;
    }

    public void countOneMorePicture() {
        count++;
    }
    public Uri getCoverUri() {
        return coverUri;
    }
    public void setName(String name) {
        this.name = name;
    }
}
