// Plain stand-in for Google Mobile Ads: never loads or shows an ad; only members this app calls.
package com.google.android.gms.ads.initialization;

/** Passed to OnInitializationCompleteListener; carries no data in this stand-in. */
public class InitializationStatus {
}
