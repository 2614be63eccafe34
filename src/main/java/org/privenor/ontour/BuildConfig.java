package org.privenor.ontour;

/**
 * Automatic generated class, it contains constants about de execution environment.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");

}
