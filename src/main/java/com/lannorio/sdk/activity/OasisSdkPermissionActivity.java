/*
 * Lets OASISPlatform.checkPermissions ask for runtime permissions and answer through the caller's
 * onActivityResult.
 */
package com.lannorio.sdk.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannorio.sdk.base.utils.BaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests the permissions of its intent that are not granted yet. Its result is RESULT_OK when
 * all are granted, else RESULT_CANCELED after showing the notices of those refused (an
 * interrupted request, with no answers, is not a grant).
 */
public class OasisSdkPermissionActivity extends OasisSdkBaseActivity {
    private String[] permissions;
    private String[] notices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
        notices = getIntent().getStringArrayExtra("notices");
        // Only permissions not yet granted are requested, so when all are already granted the
        // screen ends at once without any dialog.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Request code 1 is this screen's own; the caller's requestCode travels through
            // startActivityForResult.
            requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        List<String> refused = new ArrayList<String>();
        for (int i = 0; i < requested.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // requested is a subset of permissions, so its index leads back to the matching
                // notice. For example, with permissions [CAMERA, RECORD_AUDIO] and only
                // RECORD_AUDIO requested and refused, notices[1] is shown.
                refused.add(notices[Arrays.asList(permissions).indexOf(requested[i])]);
            }
        }
        // An interrupted request arrives with empty arrays. It leaves refused empty, so the length
        // check keeps it from counting as a grant.
        if (grantResults.length > 0 && refused.isEmpty()) {
            setResult(RESULT_OK);
        } else {
            BaseUtils.showToast(this, TextUtils.join("\n", refused));
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
