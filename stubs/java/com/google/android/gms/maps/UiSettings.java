package com.google.android.gms.maps;

/** Stand-in for the Google Maps gesture settings (a renderer, not rebuilt here): only kept. */
public final class UiSettings {
    private boolean scrollGesturesEnabled = true;

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    /**
     * Only stored here; in Google Maps this also turns map panning on or off.
     */
    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
