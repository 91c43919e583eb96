package com.cynero.truk;

/**
 * The map an SOS alert or an SOS member's row opens: the same map as MapsActivity2.
 */
public class MapsActivity extends MapsActivity2 {
}
