// Stand-in for the Baidu ad SDK's banner: a placeholder strip that answers on the main looper,
// ready with a connection, failed without one.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * This stub decides ready or failed only from whether a network is connected, unlike Baidu's SDK,
 * which requests an ad.
 */
public class AdView extends TextView {
    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
        setText("Baidu AD");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(200, 30, 30));
        setPadding(40, 30, 40, 30);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    listener.onAdReady(AdView.this);
                } else {
                    listener.onAdFailed("no connection");
                }
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
