/*
 * Builds a RelativeLayout content view holding one Baidu AdView and reports the banner's result to
 * any listener for the command.erwoads broadcast: create_sucess when the ad is ready, create_fail
 * when it fails.
 */
package com.belveto.puzzleenglish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

/**
 * Activity holding one Baidu banner; UnityMainActivity embeds its decor view into the Unity
 * player and tears it down when this activity broadcasts create_fail.
 */
public class BaiDuAd extends Activity {

  public static final String AdPlaceID = "YOUR_AD_PLACE_ID";

  RelativeLayout _adLayout;
  AdView adView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    _adLayout = new RelativeLayout(this);
    setContentView(_adLayout);

    adView = new AdView(this, AdPlaceID);
    adView.setListener(new AdViewListener() {
      @Override
      public void onAdReady(AdView view) {
        Log.e("AD_DEMO", "Baidu onAdReady");
        sendCommand("create_sucess");
      }

      @Override
      public void onAdFailed(String reason) {
        Log.e("AD_DEMO", "Baidu onAdFailed: " + reason);
        sendCommand("create_fail");
      }
    });
    // Wrap-content size with only a horizontal-centre rule puts the banner at the top middle of
    // the layout.
    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    _adLayout.addView(adView, rllp);
  }

  protected void onDestroy() {
    super.onDestroy();

    // Destroying the banner and nulling the field makes a second onDestroy do nothing.
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
  }

  /**
   * The intent names no target component, so any receiver registered for the command.erwoads
   * action gets it.
   */
  void sendCommand(String command) {
    Intent intent = new Intent();
    intent.setAction("command.erwoads");
    intent.putExtra("command", command);
    sendBroadcast(intent);
  }
}
