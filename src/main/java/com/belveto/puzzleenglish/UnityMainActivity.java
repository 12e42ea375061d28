/*
 * Unity host activity that routes game calls to analytics and to banner activities embedded in the
 * player view. The Unity-facing showAds and hideAds post messages 1 and 2 to mHandler, which reads
 * "ShowAdType" from the player-prefs file and picks BaiDuAd ("1") or TecentAd ("2").
 * activityToView starts the chosen activity inside mLocalActivityManager, and its decor view is
 * added to mUnityPlayer; mBaiDuAdView holds whichever banner is shown. Hiding sends a
 * "command.erwoads" broadcast, and the inner receiver answers it by removing the view and
 * destroying the embedded activity. Lifecycle calls are forwarded to UMGameAgent, the local
 * activity manager and PermissionHelper; the "2" path waits until permissions are granted.
 */
package com.belveto.puzzleenglish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.umeng.analytics.game.UMGameAgent;

import leqi.app.twod.edu.ui.GalleryMainActivity;

public class UnityMainActivity extends com.unity3d.player.UnityPlayerActivity {


    Context _context = this;

    AdsCommandBroadcastReciver mAdsCommandBroadcastReciver = null;

    LocalActivityManager mLocalActivityManager;

    boolean isPermissionApplied = false;
    private PermissionHelper mPermissionHelper;

    public static View mBaiDuAdView = null;
    /**
     * Posting here moves view changes onto the looper of the thread that built the activity,
     * whatever thread showAds or hideAds are called from.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1: {
                    // Only "1" and "2" act; the default "0" or any other value leaves the message
                    // with no effect.
                    String adType = getPlayerPrefsString("ShowAdType", "0");

                    if (adType.contentEquals("1")) {
                        Log.e("ShowAd", "baidu");

                        showBaiDuAd();
                    } else if (adType.contentEquals("2")) {

                        // Until permissions are granted, a show request for type "2" is dropped
                        // and not retried later.
                        if(isPermissionApplied){
                            Log.e("ShowAd", "tencent");

                            showTencentAdActivity();
                        }
                    }
                    break;
                }

                case 2: {
                    String adType = getPlayerPrefsString("ShowAdType", "0");
                    if (adType.contentEquals("1")) {
                        Log.e("CloseAd", "baidu");

                        hideBaiDuAd();
                    } else if (adType.contentEquals("2") ){

                        if(isPermissionApplied){
                            Log.e("CloseAd", "tencent");

                            // Both banner types are stored in mBaiDuAdView, so the same close
                            // broadcast removes either one.
                            hideBaiDuAd();
                        }
                    }

                    break;
                }

                // Message 3, sent by checkUpdate, is accepted but does nothing.
                case 3: {
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;

            }

        }

    };

    static Context mContext;
    static UnityMainActivity mThis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static fields point at the latest created instance; GoToMovie reads them.
        mContext = this;
        mThis = this;


        // Single-activity mode; dispatchCreate passes the saved state on to any embedded
        // activities.
        mLocalActivityManager = new LocalActivityManager(this,true);
        mLocalActivityManager.dispatchCreate(savedInstanceState);


        _context = this;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("command.erwoads");
        mAdsCommandBroadcastReciver = new AdsCommandBroadcastReciver();
        // Stays registered for the whole life of the activity and is unregistered in onDestroy.
        registerReceiver(mAdsCommandBroadcastReciver, intentFilter);

        mPermissionHelper = new PermissionHelper(this);
        mPermissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
            @Override
            public void onAfterApplyAllPermission() {
                // This callback is the only way the flag turns true once a runtime request is
                // made.
                isPermissionApplied = true;
            }
        });

        // Below API 23, permissions are granted at install, so no runtime request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isPermissionApplied = true;
        } else {

            if(mPermissionHelper.isAllRequestedPermissionGranted()){
                isPermissionApplied = true;
            }else{
                mPermissionHelper.applyPermissions();
            }
        }

        initUmeng();
    }

    public void GoToMovie()
    {
        Log.e("GoToMovie","GoToMovie");
        Intent intent = new Intent(mThis, GalleryMainActivity.class);
        intent.putExtra("tags", "全部");
        mContext.startActivity(intent);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded so the helper can finish its request flow and fire onAfterApplyAllPermission.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mPermissionHelper.onActivityResult(requestCode, resultCode, data);

    }
    public void initUmeng() {
        UMGameAgent.init(_context);
    }

    protected void onResume() {
        super.onResume();

        // Resume and pause are forwarded so the analytics session and the embedded activities
        // follow the host.
        UMGameAgent.onResume(_context);

        if (mLocalActivityManager != null) {
            mLocalActivityManager.dispatchResume();
        }
    }

    protected void onPause() {

        super.onPause();
        UMGameAgent.onPause(_context);

        if (mLocalActivityManager != null) {
            mLocalActivityManager.dispatchPause(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e("main", "destroy");

        // Resetting the type to "0" means no banner shows after the next start until the key is
        // written again.
        savePlayerPrefsString("ShowAdType", "0");
        if (mAdsCommandBroadcastReciver != null) {
            unregisterReceiver(mAdsCommandBroadcastReciver);
        }
        if (mLocalActivityManager != null) {
            // isFinishing tells the manager whether the embedded activities are being finished for
            // good.
            mLocalActivityManager.dispatchDestroy(isFinishing());
        }
    }

    // unity call function
    public void StartLevel(String _level) {
        UMGameAgent.startLevel(_level);
    }

    public void FinishLevel(String _level) {
        UMGameAgent.finishLevel(_level);
    }

    public void showAds() {
        // Message numbers match the handler's cases: 1 shows, 2 hides, 3 checks for updates.
        mHandler.sendEmptyMessage(1);
    }

    public void hideAds() {
        mHandler.sendEmptyMessage(2);
    }


    public void checkUpdate() {
        mHandler.sendEmptyMessage(3);
    }

    public void showBaiDuAd() {
        showBaiduAdActivity();
    }

    public void showMsg(String _value) {
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("对话框的标题")
                .setMessage(_value)
                .setIcon(R.drawable.app_icon)
                .create();
        alertDialog.show();
    }

    public void hideBaiDuAd() {

        // The broadcast is picked up by AdsCommandBroadcastReciver, which was registered for this
        // same action in onCreate.
        Intent intent = new Intent();
        intent.setAction("command.erwoads");
        intent.putExtra("command", "ad_close");
        sendBroadcast(intent);
    }

    private String mCurActivityId = "";
    /**
     * The counter is never reset, so ids keep rising for as long as the activity lives.
     */
    private int adActivityCount = 0;

    public void showBaiduAdActivity()
    {
        Intent bannerintent = new Intent(_context, BaiDuAd.class);
        // Full width, wrap-content height, centered horizontally over the Unity player.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // activityToView takes down any banner already shown before it returns the new view.
        mBaiDuAdView = activityToView(_context, bannerintent);

        if (mBaiDuAdView != null) {
            mUnityPlayer.addView(mBaiDuAdView,rllp);
        }
    }

    public void showTencentAdActivity()
    {
        Intent bannerintent = new Intent(_context, TecentAd.class);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The Tencent banner reuses the same field, so only one banner of either type is shown at
        // a time.
        mBaiDuAdView = activityToView(_context, bannerintent);

        if (mBaiDuAdView != null) {
            mUnityPlayer.addView(mBaiDuAdView,rllp);
        }
    }

    void CheckAppUpdate() {



    }


    public View activityToView(Context parent, Intent intent)
    {
        View view = null;
        // Without a manager, no activity is started and null is returned, so the caller adds
        // nothing.
        if (mLocalActivityManager != null)
        {
            // The counter makes each id new, e.g. BaiduAdActivity0 then BaiduAdActivity1, so
            // startActivity builds a fresh activity instead of reusing one. The receiver matches
            // the "BaiduAdActivity" prefix to find it again. A banner still shown is taken down
            // first, so a second showAds replaces it instead of leaving it behind.
            if (mBaiDuAdView != null) {
                mUnityPlayer.removeViewFromPlayer(mBaiDuAdView);
                mLocalActivityManager.destroyActivity(mCurActivityId, true);
            }
            mCurActivityId = "BaiduAdActivity" + adActivityCount++;

            Window newwindow = mLocalActivityManager.startActivity(mCurActivityId,intent);
            if (newwindow != null) {
                // The window is stretched to its parent before its decor view is taken as the view
                // to embed.
                newwindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                view = newwindow.getDecorView();
            }else
            {
                view = null;
            }
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setFocusableInTouchMode(true);
                ((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
        return view;
    }

    void savePlayerPrefsString(String _key,String _value)
    {
       // Saving and reading both use the file named after the package plus ".v2.playerprefs", so
       // values round-trip; commit writes synchronously.
       SharedPreferences playerPrefs = getSharedPreferences(this.getPackageName() + ".v2.playerprefs",  MODE_PRIVATE);
        SharedPreferences.Editor editor = playerPrefs.edit();
        editor.putString(_key, _value);
        editor.commit();
    }


    String getPlayerPrefsString(String _key,String _default) {
        SharedPreferences playerPrefs = getSharedPreferences(this.getPackageName() + ".v2.playerprefs",  MODE_PRIVATE);
        // Returns _default when the key has never been written.
        return playerPrefs.getString(_key, _default);
    }
    private class AdsCommandBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("command.erwoads")) {
                String _command = intent.getStringExtra("command");


                // "create_sucess" is ignored, while "create_fail" and "ad_close" run the same
                // teardown.
                if (!_command.contains("create_sucess")) {

                    if (_command.contains("create_fail")) {

                        if (mBaiDuAdView != null) {
                            mUnityPlayer.removeViewFromPlayer(mBaiDuAdView);
                            // Only an embedded activity whose id has the banner prefix is
                            // destroyed; the view is removed either way.
                            if (mLocalActivityManager.getCurrentId().contains("BaiduAdActivity")) {
                                mLocalActivityManager.destroyActivity(mLocalActivityManager.getCurrentId(), true);
                            }
                            // Clearing the field lets the next activityToView call skip removing
                            // an old banner.
                            mBaiDuAdView = null;

                        }

                    } else if (_command.contains("ad_close")) {

                        if (mBaiDuAdView != null) {
                            mUnityPlayer.removeViewFromPlayer(mBaiDuAdView);
                            if (mLocalActivityManager.getCurrentId().contains("BaiduAdActivity")) {
                                mLocalActivityManager.destroyActivity(mLocalActivityManager.getCurrentId(), true);
                            }
                            mBaiDuAdView = null;

                        }

                    }


                }


            }

        }
    }

}
