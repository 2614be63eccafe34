// Stand-in for Google Play services' common classes (not to be had here).
package com.google.android.gms.common;

public final class ConnectionResult {
}
