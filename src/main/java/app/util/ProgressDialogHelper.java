/*
 * Builds, shows and returns a spinner dialog with a fixed Persian-text message. The user cannot
 * cancel it, so the caller must keep the returned dialog and dismiss it when the work ends.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import com.callenor.R;

public class ProgressDialogHelper {
    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog progressDialog;
        // Below Lollipop (API 21) the dialog uses the app's AlertRDProgressbar style with a
        // transparent window background; newer versions use the default theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(context, R.style.AlertRDProgressbar);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("لطفا کمی صبر کنید ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
}
