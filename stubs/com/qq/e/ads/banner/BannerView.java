// Stand-in for the Tencent ad SDK's banner: a placeholder strip served only with a connection.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class BannerView extends TextView {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        setText("Tencent AD");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 90, 200));
        setPadding(40, 30, 40, 30);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onADClicked();
            }
        });
    }

    /**
     * This stub ignores the value, while the Tencent SDK sets the banner's auto-refresh interval
     * in seconds from it.
     */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            setVisibility(VISIBLE);
            listener.onADReceiv();
        } else {
            listener.onNoAD(new AdError(5004, "no connection"));
        }
    }

    public void destroy() {
        listener = null;
    }
}
