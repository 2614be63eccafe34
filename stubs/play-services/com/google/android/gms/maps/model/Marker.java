// Stand-in for Google Play services' maps model (not to be had here): a marker that its map shows
// as a tappable child view of the MapView.
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map that shows the marker and its info window. */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void remove(Marker marker);
    }

    private final Owner mOwner;
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private String mTitle;
    private final String mSnippet;

    public Marker(MarkerOptions options, Owner owner) {
        mOwner = owner;
        mPosition = options.position;
        mIcon = options.icon;
        mTitle = options.title;
        mSnippet = options.snippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void showInfoWindow() {
        mOwner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mOwner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mOwner.isInfoWindowShown(this);
    }

    public void remove() {
        mOwner.remove(this);
    }
}
