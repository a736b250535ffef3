// Stand-in for Play services' exception (see AdvertisingIdClient.java).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
