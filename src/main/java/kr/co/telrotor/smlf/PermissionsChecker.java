/*
 * Tests runtime permissions by name against a stored context. lacksPermissions stops at the first
 * denied permission and returns true, so it answers whether at least one is missing.
 * PermissionCheck and PermissionActivity use it to decide whether to request permissions.
 */
package kr.co.telrotor.smlf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

class PermissionsChecker {

        private final Context context;

        public PermissionsChecker(Context context) {
            this.context = context;
        }

        /**
         * Returns true if the permissions is denied
         */
        public boolean lacksPermissions(String... permissions) {
            // An empty argument list skips the loop and returns false.
            for (String permission : permissions) {
                if (lacksPermission(permission)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns true if the permission is denied (PERMISSION_DENIED)
         */
        private boolean lacksPermission(String permission) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
        }
    }
