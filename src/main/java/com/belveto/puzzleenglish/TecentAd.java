/*
 * Shows one banner ad inside its own activity. onCreate inflates the layout, initBanner builds the
 * BannerView and wraps it into the ad container, and only then does loadAD start the request. The
 * banner listener drives the close button: it is shown when an ad arrives and hidden on no-ad,
 * close or click, and a click or a tap on the button also empties the container. onDestroy hides
 * the button, clears the container and destroys the banner.
 */
package com.belveto.puzzleenglish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class TecentAd  extends Activity{

  public static final String APPID = "YOUR_APP_ID";
  public static final String BannerPosID = "YOUR_BANNER_POS_ID";
  
  RelativeLayout _adLayout;
  Context _context;
  BannerView bv;

  ImageView _ad_close;
  
  static boolean isShowAd = true;

  int _left,_right;
  
  RelativeLayout qq_ad_layout;
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
     
    _context = this;
    setContentView( R.layout.tencentadlayout );
    
    _adLayout = findViewById(R.id.ad_layout);
    _ad_close = findViewById(R.id.videoad_close);
    initBanner();
    // Must follow initBanner, because bv is only created there and would still be null before it.
    bv.loadAD(); 
  }
  protected void onDestroy() {
    super.onDestroy();
    
    // Each step is null-guarded because onADClosed and onADClicked may already have nulled
    // _ad_close, and bv is nulled after destroy.
    if (_ad_close != null) {
      _ad_close.setVisibility(View.GONE);
      _ad_close = null;
    }
    
    if (_adLayout != null) {
      _adLayout.removeAllViews();
    }
    
    if (bv != null) {
      bv.destroy();
      bv = null;
    }

  }
  
  private void initBanner() {  
      
      // 用 Application ID 和 Placement ID 构建一个 BannerView 对象
      bv = new BannerView(this, ADSize.BANNER, APPID, BannerPosID);
      // 设置广告轮播时间，单位为s
      bv.setRefresh(30);
      
      // Every callback null-checks _ad_close, since closing or clicking the ad drops the reference
      // and later callbacks must then skip it.
      bv.setADListener(new AbstractBannerADListener() {

        @Override
        public void onNoAD(AdError error) {
          // With no ad there is nothing to close, so the button stays hidden; the error code and
          // message are only logged.
          if (_ad_close != null) {
            _ad_close.setVisibility(View.GONE);
          }
          Log.e("AD_DEMO", String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(), error.getErrorMsg()));
        }

        public void onADClosed() {
          super.onADClosed();
          // 广告被关闭后回调
          if (_ad_close != null) {
            _ad_close.setVisibility(View.GONE);
            // Dropping the reference makes onDestroy and the other callbacks skip the button from
            // here on.
            _ad_close = null;
          }
        }

        @Override  

        public void onADClicked() {  
          // 广告点击后回调
          super.onADClicked();

          if (_adLayout != null) {
            // A click removes the banner's wrapper from the container, but bv itself stays alive
            // until onDestroy destroys it.
            _adLayout.removeAllViews();
            if (_ad_close != null) {
              _ad_close.setVisibility(View.GONE);
              _ad_close = null;
            }

          }

        }   
        @Override
        public void onADReceiv() {
          // 广告数据加载成功时回调
          if (_ad_close != null) {
            // The close button becomes visible only here, once an ad has been received.
            _ad_close.setVisibility(View.VISIBLE);
          }
          
          Log.e("AD_DEMO", "ONBannerReceive");
        }
      });

      if (_adLayout != null) {
          // The banner sits in an inner wrap-content layout pinned to the top, and that layout
          // goes into _adLayout; if the container is missing, none of this runs and bv is never
          // attached.
          qq_ad_layout = new RelativeLayout(this);  
          RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          qq_ad_layout.addView(bv,rllp);
          _adLayout.addView(qq_ad_layout);
          
          if (_ad_close != null) {
            _ad_close.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (_adLayout != null) {
                    // Emptying the container removes the wrapper and banner from the screen; bv
                    // itself is destroyed only in onDestroy.
                    _adLayout.removeAllViews();
                }
                _ad_close.setVisibility(View.GONE);
              }
            });
          }
          
      }

      
      
  }
  
}
