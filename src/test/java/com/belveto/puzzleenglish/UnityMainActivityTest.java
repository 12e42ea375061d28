/*
 * Checks UnityMainActivity against the stubbed SDKs. It covers analytics lifecycle calls, the
 * permission loop, level events, Baidu and Tencent banners online and offline, hideAds and
 * repeated showAds, the message dialog, the gallery intent, and what onDestroy undoes. Each test
 * builds a fresh activity through start, which can grant both permissions first. showAd also sets
 * ShowAdType, calls showAds once and idles the main looper.
 */
package com.belveto.puzzleenglish;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.belveto.puzzleenglish.UnityHostExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityMainActivityTest {
    private ActivityController<UnityMainActivity> controller;

    @Before
    public void setUp() {
        allowEmbeddedActivities();
        // mBaiDuAdView is static and outlives an activity, so it is cleared to keep one test's
        // view out of the next.
        UnityMainActivity.mBaiDuAdView = null;
    }

    private UnityMainActivity start(boolean granted) {
        if (granted) {
            // Granted before setup, so the activity starts with both permissions held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(UnityMainActivity.class).setup();
        return controller.get();
    }

    private UnityMainActivity showAd(boolean granted, String type) {
        UnityMainActivity activity = start(granted);
        setShowAdType(activity, type);
        activity.showAds();
        idle();
        return activity;
    }

    @Test
    public void startInitialisesAnalyticsRegistersReceiverAndForwardsResumeAndPause() {
        Activity banner = banner(showAd(true, "2"));
        assertTrue(hasReceiver());
        // The embedded banner follows the host: it is resumed with it and paused when the host
        // pauses.
        assertTrue(banner.isResumed());
        controller.pause();
        assertFalse(banner.isResumed());
        // The analytics stub names the package on init and the activity's simple class name on
        // resume and pause.
        assertEquals(List.of("init com.belveto.puzzleenglish", "onResume UnityMainActivity", "onPause UnityMainActivity"), analytics());
    }

    @Test
    public void missingPermissionsAreRequestedAndAllowedOnceGranted() {
        UnityMainActivity activity = start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both are asked for, in the order the helper lists them.
        assertArrayEquals(new String[] {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(activity.isPermissionApplied);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        assertTrue(activity.isPermissionApplied);
    }

    @Test
    public void deniedPermissionsLeadToSettingsAndAreAskedAgainUntilGranted() {
        UnityMainActivity activity = start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only one is granted, so the re-check finds WRITE_EXTERNAL_STORAGE missing and shows the
        // settings dialog.
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, -1});
        assertFalse(activity.isPermissionApplied);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Uri.fromParts with the scheme package and the app id reads as
        // package:com.belveto.puzzleenglish.
        assertEquals("package:com.belveto.puzzleenglish", settings.intent.getDataString());

        activity.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        // Back from settings with one still missing, only that one is requested again.
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.isPermissionApplied);

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isPermissionApplied);
    }

    @Test
    public void levelsReachAnalyticsByName() {
        UnityMainActivity activity = start(false);
        activity.StartLevel("level 3");
        activity.FinishLevel("level 3");
        // Indexes 0 and 1 hold the init and onResume calls logged by setup.
        assertEquals(List.of("startLevel level 3", "finishLevel level 3"), analytics().subList(2, 4));
    }

    @Test
    public void baiduBannerFailureRemovesItsViewAndDestroysItsActivity() {
        disconnect();
        // Type 1 gets a banner even without the permissions.
        UnityMainActivity activity = start(false);
        setShowAdType(activity, "1");
        activity.showAds();
        // Runs only the next queued task, after which the Baidu view is already in the player; the
        // stub's failure answer and the teardown it causes wait for the idle below.
        shadowOf(Looper.getMainLooper()).runOneTask();
        View view = UnityMainActivity.mBaiDuAdView;
        assertSame(player(activity), view.getParent());
        Activity baidu = banner(activity);
        idle();
        assertNull(view.getParent());
        assertNull(UnityMainActivity.mBaiDuAdView);
        assertTrue(baidu.isDestroyed());
    }

    @Test
    public void tencentBannerShowsWithCloseAndATapOnCloseOrAdClearsIt() {
        UnityMainActivity activity = showAd(true, "2");
        TecentAd ad = (TecentAd) banner(activity);
        assertTrue(ad.bv.isShown());
        assertEquals(View.VISIBLE, ad._ad_close.getVisibility());
        // Tapping close removes the banner from the Tencent layout.
        ad._ad_close.performClick();
        assertEquals(0, ad._adLayout.getChildCount());

        activity.showAds();
        idle();
        ad = (TecentAd) banner(activity);
        // A tap on the ad itself clears it too, through the click callback.
        ad.bv.performClick();
        assertEquals(0, ad._adLayout.getChildCount());
    }

    @Test
    public void tencentBannerWithoutAdKeepsCloseHidden() {
        disconnect();
        TecentAd ad = (TecentAd) banner(showAd(true, "2"));
        // Offline, the Tencent stub answers loadAD with onNoAD.
        assertEquals(View.GONE, ad._ad_close.getVisibility());
    }

    @Test
    public void showAdsShowsNothingForOtherTypesOrForTencentWithoutPermissions() {
        // Type 2 needs the permissions; the first activity is destroyed before a second is built
        // for type 0.
        assertEquals(0, player(showAd(false, "2")).getChildCount());
        controller.destroy();
        assertEquals(0, player(showAd(true, "0")).getChildCount());
    }

    @Test
    public void hideAdsRemovesEitherBannerAndDestroysItsActivityAfterRepeatedShowAds() {
        for (String type : new String[] {"1", "2"}) {
            UnityMainActivity activity = showAd(true, type);
            Activity first = banner(activity);
            // A second showAds replaces the banner and destroys the first embedded activity.
            activity.showAds();
            idle();
            assertTrue(first.isDestroyed());
            // mBaiDuAdView holds the embedded view for type 2 as well as for type 1.
            View view = UnityMainActivity.mBaiDuAdView;
            assertSame(player(activity), view.getParent());
            Activity banner = banner(activity);
            activity.hideAds();
            idle();
            assertNull(view.getParent());
            assertTrue(banner.isDestroyed());
            assertEquals(0, player(activity).getChildCount());
            // Destroyed so that the next type starts from a new activity.
            controller.destroy();
        }
    }

    @Test
    public void showMsgShowsTheTextWithTheAppIcon() {
        start(false).showMsg("Well done!");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Well done!", shadowOf(dialog).getMessage());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        // getCreatedFromResId shows that the dialog icon was loaded from R.drawable.app_icon.
        assertEquals(R.drawable.app_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void goToMovieOpensTheGalleryForAllTags() {
        UnityMainActivity activity = start(false);
        activity.GoToMovie();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("leqi.app.twod.edu.ui.GalleryMainActivity", intent.getComponent().getClassName());
        // The gallery stub reads 全部 as every movie.
        assertEquals("全部", intent.getStringExtra("tags"));
    }

    @Test
    public void destroyResetsAdTypeAndUnregistersTheReceiver() {
        UnityMainActivity activity = start(false);
        setShowAdType(activity, "2");
        controller.pause().stop().destroy();
        // onDestroy writes "0" over the "2" set above.
        assertEquals("0", activity.getPlayerPrefsString("ShowAdType", "?"));
        assertFalse(hasReceiver());
    }
}
