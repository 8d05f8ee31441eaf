/*
 * Shows a custom-styled toast that replaces any toast this helper showed before. Each call
 * inflates toast_layout, sets an icon and background color by type, fills in the message, and
 * shows a new Toast near the bottom of the screen. The new toast is stored in a static field so
 * the next call can cancel it first. Any failure is logged rather than thrown.
 */
package app.util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callenor.R;

public class ToastHelper {

    /**
     * Shared by all callers of the class, so only one toast from this helper is visible at a time.
     */
    private static Toast currentToast = null;

    // type: 0 success, 1 error, 2 warning, 3 info
    public static void showToast(Context context, String message, int duration, int type) {

        try {
            // Cancelling the previous toast first means rapid calls show only the latest message
            // instead of queueing each one.
            if(currentToast != null)
            {
                currentToast.cancel();
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout is inflated with a null parent, so the layout params of toast_layout's
            // root are not applied.
            View layout = inflater.inflate(R.layout.toast_layout, null);

            // The toast displays the toast_layout element found in the inflated tree, while the
            // type color goes on toast_linear_layout inside it.
            View mainLayout = layout.findViewById(R.id.toast_layout);
            View linearLayout = layout.findViewById(R.id.toast_linear_layout);
            ImageView image = layout.findViewById(R.id.toast_image);



            // Types 1 and 3 share the info icon and differ only in background color; any other
            // value falls to default and keeps the layout's own icon and color.
            switch (type) {
                case 0:
                    image.setImageResource(R.drawable.ic_check_circle);
                    linearLayout.setBackgroundColor(layout.getResources().getColor(R.color.colorSuccess));
                    break;

                case 1:
                    image.setImageResource(R.drawable.ic_info);
                    linearLayout.setBackgroundColor(layout.getResources().getColor(R.color.colorError));
                    break;

                case 2:
                    image.setImageResource(R.drawable.ic_danger);
                    linearLayout.setBackgroundColor(layout.getResources().getColor(R.color.colorWarning));
                    break;

                case 3:
                    image.setImageResource(R.drawable.ic_info);
                    linearLayout.setBackgroundColor(layout.getResources().getColor(R.color.colorInfo));
                    break;

                default:
                    break;
            }

            TextView text = layout.findViewById(R.id.toast_message);
            text.setText(message);

            currentToast = new Toast(context);
            // Anchored at the bottom with a 180-pixel upward offset. The duration is passed
            // straight through, so it takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
            currentToast.setGravity(Gravity.BOTTOM, 0, 180);
            currentToast.setDuration(duration);
            currentToast.setView(mainLayout);
            currentToast.show();
        } catch (Exception e) {
            // Problems such as a missing view id or an unusable context are only logged under the
            // ContentValues tag, so the caller gets neither a toast nor an exception.
            Log.w("ContentValues", e.toString());
        }
    }
}
