/*
 * Builds a permission prompt on top of AlertView. Its OK handler sends the user to this app's
 * system settings page and finishes the calling Activity. The dialog is built in the constructor,
 * and show() only displays it.
 */
package cknb.seosan.city.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.RequiresApi;

import cknb.seosan.city.R;
import cknb.seosan.city.network.ConfigURL;

public class PermissionDialog {

        Context context;
        String title = "";
        String message = "";
        final int requestCode = ConfigURL.APP_PERMISSION_LOCATION;
        AlertView alertDialog;

        /**
         * The context must be an Activity, because the OK handler casts it to one.
         */
        public PermissionDialog(Context context) {
            this.context = context;
            createDialog();
        }

        void createDialog() {
            title = context.getString(R.string.permission);
            // The message joins two string resources with a single space.
            message = context.getString(R.string.please_allow_permission) + " " + context.getString(R.string.important_permission);

            alertDialog = new AlertView(context, message, context.getString(R.string.ok), null, new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();

                            // 앱 상세 화면으로 이동
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + ((Activity) context).getApplicationContext().getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // NEW_TASK is required because the settings screen is started from the
                            // application context, which is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ((Activity) context).getApplicationContext().startActivity(intent);
                            ((Activity) context).finish();
                            // The Activity is finished so the user comes back to a fresh start
                            // after changing the permission, and the dialog reference is dropped.
                            alertDialog = null;
                        }
                    }
                    , null);
        }

        public void show() {
            // If showing fails, the stack trace is printed and the dialog reference is cleared
            // instead of letting the exception propagate.
            try {
                alertDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
                alertDialog = null;
            }
        }



}
