// Stand-in for the store services client (not served here): names an API a client uses.
package com.google.android.gms.common.api;

public final class Api {
}
