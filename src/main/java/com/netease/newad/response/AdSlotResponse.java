package com.netease.newad.response;

import com.netease.newad.AdLocation;

import java.util.List;

/**
 * Holds an id and a list of AdLocation entries, both null until set. The constructor passes code
 * 1, and status stays -1, so isSuccess is false until status is set to 1.
 */
public class AdSlotResponse extends AdResponse {

    private List<AdLocation> locations;
    private String id;

    public AdSlotResponse() {
        super(1);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<AdLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<AdLocation> locations) {
        this.locations = locations;
    }
}
