package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps marker (a renderer, not rebuilt here): its place and title. */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The dot is always drawn centred on the place. */
    public MarkerOptions anchor(float u, float v) {
        // Ignores u and v; Google Maps keeps them, by default bottom centre.
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
