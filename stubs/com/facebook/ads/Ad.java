// Stand-in for the ad network, which is an outside service: it serves no ad.
package com.facebook.ads;

public interface Ad {
}
