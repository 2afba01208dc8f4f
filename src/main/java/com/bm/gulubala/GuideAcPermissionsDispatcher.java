/*
 * Gates GuideAc's permission-dependent action on the camera, read-storage and write-storage
 * permissions. needsPermissionWithCheck calls target.needsPermission at once when all three are
 * held, gives the activity a rationale request when the system says a rationale should be shown,
 * and otherwise asks the system directly. The activity must forward its permission result to
 * onRequestPermissionsResult, which picks needsPermission, onNeverAskAgain or onPermissionDenied.
 */
package com.bm.gulubala;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class GuideAcPermissionsDispatcher {

    /**
     * Request code checked in onRequestPermissionsResult; results under any other code are ignored
     * there.
     */
    private static final int REQUEST_NEEDSPERMISSION = 0;

    private static final String[] PERMISSION_NEEDSPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private GuideAcPermissionsDispatcher() {
    }

    static void needsPermissionWithCheck(GuideAc target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
            target.needsPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
            target.onShowRationale(new NeedsPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
        }
    }

    static void onRequestPermissionsResult(GuideAc target, int requestCode, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_NEEDSPERMISSION:
                // For apps targeting below API 23 the held permissions are re-read directly, and a
                // missing one counts as a denial whatever grantResults holds.
                if ((PermissionUtils.getTargetSdkVersion(target) < 23) && (!PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION))) {
                    target.onPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                    target.onNeverAskAgain();
                } else {
                    target.onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class NeedsPermissionPermissionRequest
            implements PermissionRequest {
        /**
         * Weak reference so a pending rationale does not keep the activity reachable; proceed and
         * cancel do nothing once it is cleared.
         */
        private final WeakReference<GuideAc> weakTarget;

        private NeedsPermissionPermissionRequest(GuideAc target) {
            weakTarget = new WeakReference<GuideAc>(target);
        }

        @Override
        public void proceed() {
            GuideAc target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
        }

        @Override
        public void cancel() {
            GuideAc target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onPermissionDenied();
        }
    }
}
