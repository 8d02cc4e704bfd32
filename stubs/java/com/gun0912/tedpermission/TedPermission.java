package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for TedPermission 2.x's entry point TedPermission and its Builder (served by no
 * registry). check() asks the platform whether each requested permission is granted and calls the
 * listener's granted method, or its denied method with the permissions not granted. The denied
 * message and the button texts are kept but shown nowhere.
 */
public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];
        private CharSequence deniedMessage;
        private CharSequence deniedCloseButtonText;
        private CharSequence gotoSettingButtonText;

        Builder(Context context) {
            this.context = context;
        }

        /** Sets the listener. */
        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** Sets the permissions to check. */
        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Sets the message for a denial. */
        public Builder setDeniedMessage(CharSequence message) {
            this.deniedMessage = message;
            return this;
        }

        /** Sets the close button text. */
        public Builder setDeniedCloseButtonText(CharSequence text) {
            this.deniedCloseButtonText = text;
            return this;
        }

        /** Sets the settings button text. */
        public Builder setGotoSettingButtonText(CharSequence text) {
            this.gotoSettingButtonText = text;
            return this;
        }

        /** Checks the permissions and reports to the listener. */
        public void check() {
            List<String> denied = new ArrayList<String>();
            for (String permission : permissions) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (listener == null) {
                return;
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
