// Stand-in for the store services client (not served here): why a client failed to connect.
package com.google.android.gms.common;

public final class ConnectionResult {
}
