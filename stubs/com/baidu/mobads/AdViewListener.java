// Stand-in for the Baidu ad SDK's banner listener.
package com.baidu.mobads;

public interface AdViewListener {
    void onAdReady(AdView adView);

    void onAdFailed(String reason);
}
