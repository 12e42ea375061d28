/*
 * Drives one UnityMainActivity through a whole session under Robolectric. The session covers a
 * permission denial, the settings detour and the grant, and level events. It then shows and hides
 * banners for each ShowAdType online and offline, opens a message dialog and the movie gallery,
 * and tears the activity down. The static helpers reach into the view tree, the embedded banner
 * activity, the player preferences and shadowed system services, and UnityMainActivityTest imports
 * them. Outcomes are printed, not asserted.
 */
package com.belveto.puzzleenglish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays Android's and the Unity game's part around UnityMainActivity and prints what
 * each call did. Run it with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** Robolectric on SDK 35 cannot launch embedded activities while this flag is on. */
    static void allowEmbeddedActivities() {
        // The fake is built over the real flags and only the sandbox activity flag is set on it;
        // the static field swap makes Flags read from the fake.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /** The view an activity set as its content: the Unity player, or the gallery's list. */
    static View content(Activity activity) {
        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // activity's own view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static ViewGroup player(Activity activity) {
        return (ViewGroup) content(activity);
    }

    static Activity banner(UnityMainActivity activity) {
        // The activity most recently started in UnityMainActivity's LocalActivityManager, that is,
        // the embedded banner.
        return activity.mLocalActivityManager.getCurrentActivity();
    }

    static boolean hasReceiver() {
        // Tells whether a receiver for command.erwoads is registered, to check both registration
        // and its removal on destroy.
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("command.erwoads"));
    }

    static void setShowAdType(Activity activity, String type) {
        // The file is named the way Unity's PlayerPrefs name theirs, and commit writes before
        // returning, so the next showAds sees the new type.
        activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
                .edit().putString("ShowAdType", type).commit();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as the Baidu stub's posted answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void disconnect() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, both ad stubs take their no-connection path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static List<String> analytics() {
        // The analytics stub logs each call under this tag, so the list holds every call in order.
        return ShadowLog.getLogsForTag("UMGameAgent").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static void print(String what, Object outcome) {
        System.out.println(what + ": " + outcome);
    }

    static void showAndHide(UnityMainActivity activity, String type) {
        setShowAdType(activity, type);
        activity.showAds();
        idle();
        Activity banner = banner(activity);
        print("ShowAdType " + type + ", showAds", player(activity).getChildCount() + " view(s) over the game, embedded " + (banner == null ? "none" : banner.getLocalClassName()));
        if (banner instanceof TecentAd) {
            TecentAd tencent = (TecentAd) banner;
            print("Tencent close button shown", tencent._ad_close.isShown());
            // The close button stays GONE when no ad arrived, as happens offline.
            if (tencent._ad_close.isShown()) {
                tencent._ad_close.performClick();
                print("Close tapped, banners left", tencent._adLayout.getChildCount());
            }
        }
        activity.hideAds();
        idle();
        print("hideAds, views left", player(activity).getChildCount());
    }

    @Test
    public void run() throws Exception {
        allowEmbeddedActivities();
        // These are two files for the gallery to list; opened with 全部 it shows both, sorted as
        // animals.mp4 then colours.mp4.
        File movies = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        new File(movies, "animals.mp4").createNewFile();
        new File(movies, "colours.mp4").createNewFile();

        ActivityController<UnityMainActivity> controller = Robolectric.buildActivity(UnityMainActivity.class).setup();
        UnityMainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        print("Start, permissions asked for", String.join(", ", request.requestedPermissions));
        // -1 is PERMISSION_DENIED; the helper ignores these values and re-checks, finding neither
        // granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        print("Denied, dialog", shadowOf(why).getMessage());
        why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        print("Its button opens", settings.intent.getAction() + " " + settings.intent.getData());
        // Grants both as a user would in settings, then returns the way that screen does, with
        // RESULT_CANCELED.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        print("Granted in settings, ads allowed", activity.isPermissionApplied);

        activity.StartLevel("level 1");
        activity.FinishLevel("level 1");
        showAndHide(activity, "1");
        showAndHide(activity, "2");
        showAndHide(activity, "0");
        disconnect();
        print("Network", "off");
        showAndHide(activity, "1");
        showAndHide(activity, "2");

        activity.showMsg("Well done!");
        print("showMsg, dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        activity.GoToMovie();
        // Builds the gallery from the intent that GoToMovie started, as the system would launch
        // it.
        Activity gallery = Robolectric.buildActivity(leqi.app.twod.edu.ui.GalleryMainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        print("GoToMovie, gallery shows", ((android.widget.TextView) content(gallery)).getText());

        controller.pause().stop().destroy();
        print("Destroyed, ShowAdType", activity.getPlayerPrefsString("ShowAdType", "?") + ", receiver registered " + hasReceiver());
        print("Analytics", analytics());
    }
}
