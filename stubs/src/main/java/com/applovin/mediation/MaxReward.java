/* Stand-in for AppLovin MAX (not served by any registry): no ad server here, so a load ends in a no-fill failure
 * on the main looper unless a test calls AppLovinSdk.setFill(true); a filled ad reports displayed, then hidden. */
package com.applovin.mediation;

public interface MaxReward {
}
