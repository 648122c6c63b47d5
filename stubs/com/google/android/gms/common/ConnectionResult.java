/*
 * Stand-in for Google Play services' ConnectionResult (the real service can't be reached here):
 * why a connection failed. The stand-in client always connects, so none is made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
