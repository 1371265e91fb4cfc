// Stand-in for AdMob: com.google.android.gms.ads.AdSize (banner size constant).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
