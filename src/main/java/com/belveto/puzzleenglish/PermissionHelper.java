/*
 * Requests whichever of READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are missing, and keeps asking
 * until both are held. The host activity must forward both onRequestPermissionsResult and
 * onActivityResult here. A listener must be set first, because success calls it directly. Each
 * result is judged by checking the grants again, not by the values passed in.
 */
package com.belveto.puzzleenglish;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the ad SDKs need and tells its listener once all are granted.
 * A denial leads to a dialog whose button opens the app's page in the system settings.
 */
public class PermissionHelper {

  /**
   * Separate codes let each forwarded callback ignore results that belong to the other.
   */
  private static final int REQUEST_PERMISSIONS = 101;
  private static final int REQUEST_SETTINGS = 102;

  private static final String[] PERMISSIONS = {
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  private final Activity mActivity;
  private OnApplyPermissionListener mOnApplyPermissionListener;

  public interface OnApplyPermissionListener {
    void onAfterApplyAllPermission();
  }

  public PermissionHelper(Activity activity) {
    mActivity = activity;
  }

  public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
    mOnApplyPermissionListener = listener;
  }

  public boolean isAllRequestedPermissionGranted() {
    return missingPermissions().isEmpty();
  }

  public void applyPermissions() {
    // Only the missing permissions are asked for: once READ_PHONE_STATE is held, a repeat request
    // carries WRITE_EXTERNAL_STORAGE alone.
    mActivity.requestPermissions(missingPermissions().toArray(new String[0]), REQUEST_PERMISSIONS);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != REQUEST_PERMISSIONS) {
      return;
    }
    if (isAllRequestedPermissionGranted()) {
      mOnApplyPermissionListener.onAfterApplyAllPermission();
      return;
    }
    // The dialog cannot be cancelled, so its only way out is the button to the settings page.
    new AlertDialog.Builder(mActivity)
        .setMessage("显示广告需要电话和存储权限，请在设置中开启。")
        .setCancelable(false)
        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null));
            mActivity.startActivityForResult(intent, REQUEST_SETTINGS);
          }
        })
        .show();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_SETTINGS) {
      return;
    }
    // resultCode is not read, since the settings screen returns no grant result; any permissions
    // still missing are requested again.
    if (isAllRequestedPermissionGranted()) {
      mOnApplyPermissionListener.onAfterApplyAllPermission();
    } else {
      applyPermissions();
    }
  }

  /**
   * Keeps the order of PERMISSIONS and is empty when all are granted.
   */
  private List<String> missingPermissions() {
    List<String> missing = new ArrayList<>();
    for (String permission : PERMISSIONS) {
      if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        missing.add(permission);
      }
    }
    return missing;
  }
}
