/* Stand-in for the ads SDK, which no registry here serves: only names the network that extras bundles go to. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
