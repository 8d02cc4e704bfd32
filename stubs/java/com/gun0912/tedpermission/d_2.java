package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for TedPermission 2.x's entry point and builder (served by no registry), under the
 * short names its callers use. b() asks the platform whether each requested permission is granted
 * and calls the listener's granted method, or its denied method with the permissions not granted.
 * The denied message and the button texts are kept but shown nowhere.
 */
public class d_2 {

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public static class a_2 {

        private final Context context;
        private b_2 listener;
        private String[] permissions = new String[0];
        private CharSequence deniedMessage;
        private CharSequence deniedCloseButtonText;
        private CharSequence gotoSettingButtonText;

        a_2(Context context) {
            this.context = context;
        }

        /** Sets the listener. */
        public a_2 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Sets the permissions to check. */
        public a_2 a(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Sets the message for a denial. */
        public a_2 c(CharSequence message) {
            this.deniedMessage = message;
            return this;
        }

        /** Sets the close button text. */
        public a_2 g(CharSequence text) {
            this.deniedCloseButtonText = text;
            return this;
        }

        /** Sets the settings button text. */
        public a_2 e(CharSequence text) {
            this.gotoSettingButtonText = text;
            return this;
        }

        /** Checks the permissions and reports to the listener. */
        public void b() {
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
                listener.a();
            } else {
                listener.a(denied);
            }
        }
    }
}
