// Stand-in for the AdMob ad service: an ad that never has anything to show.
package com.google.ads;

public interface Ad {
}
