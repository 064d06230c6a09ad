/*
 * Shared dialog, toast and text helpers, reached through one lazily created instance. It covers a
 * Google Play services check, an indeterminate progress dialog, confirm and message alerts, a dark
 * communication-error toast, Up navigation and shrinking of decimals in text. The confirm and
 * message alerts do nothing when the activity is null or finishing. Those alerts and the progress
 * dialog wrap show() or dismiss() so that an exception is swallowed and only logged when logging
 * is enabled. Button presses reach callers through OnButtonClickListener, which carries the
 * caller's own id.
 */
package com.taltaro.cityss.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.turista.ae.R;
import com.google.android.gms.common.ConnectionResult;

public class DialogHelper {

    private static DialogHelper instance = null;

    /**
     * Builds the instance on the first call and returns that same object afterwards.
     * createProgressDialog uses this instance as the enclosing object of the inner progress class.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * Returns true only when the availability check reports SUCCESS. A user-resolvable error shows
     * the library's own error dialog. Any other error shows a toast and closes the activity. Both
     * failure branches return false, so callers should stop their Play-services work on false.
     */
    public boolean checkGooglePlayServices(Activity a) {
        // Check that Google Play services is available
        int resultCode = com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(a);
        // If Google Play services is available
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            // Get the error dialog from Google Play services
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                // Request code 0 is passed, so an activity result coming from this dialog would
                // arrive with code 0.
                Dialog dialog = com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(a,
                        resultCode, 0);
                dialog.show();
            } else {
                Toast.makeText(a, R.string.google_play, Toast.LENGTH_LONG)
                        .show();
                // Finishing the activity ends the screen, because without Play services it cannot
                // continue.
                a.finish();
            }
            return false;
        }
    }

    /**
     * Not static, so every instance needs an enclosing DialogHelper. The dialog is built once in
     * the constructor and reused by show and dismiss.
     */
    public class ProgressDialogHelper {
        public final AlertDialog dialog;

        ProgressDialogHelper(Activity activity) {
            // The title is the loading string and the message is null. Because of the null
            // message, buildProgressDialog gives the bar full top padding.
            dialog = buildProgressDialog(activity,
                    activity.getString(R.string.cargando), null);
        }

        private AlertDialog buildProgressDialog(Context context, String title,
                                                String message) {
            // The horizontal style combined with setIndeterminate(true) draws a full-width moving
            // bar that shows no percentage.
            ProgressBar progressBar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal);
            progressBar
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            progressBar.setIndeterminate(true);

            LinearLayout layout = new LinearLayout(context);
            layout.addView(progressBar);

            int paddingAll = getDialogPadding(context);
            // With a message, the message text already supplies space above the bar, so top
            // padding is 0. Without one, the top matches the sides. For example, with a padding of
            // 24 px and message null, the result is 24, 24, 24, 0.
            int paddingTop = (message != null) ? 0 : paddingAll;

            layout.setPadding(paddingAll, paddingTop, paddingAll, 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setView(layout);

            return builder.create();
        }

        private int getDialogPadding(Context context) {
            int[] dialogPreferredPaddingAttr = {R.attr.dialogPreferredPadding};
            TypedValue tv = new TypedValue();
            // A zero style resource resolves the attribute from the context theme
            TypedArray a = context.obtainStyledAttributes(tv.data,
                    dialogPreferredPaddingAttr);
            // Gives -1 when the theme does not resolve the attribute. The array is recycled
            // immediately after the read, as TypedArray requires.
            int result = a.getDimensionPixelSize(0, -1);
            a.recycle();
            return result;
        }

        /**
         * Showing may throw if the activity window is already gone. The exception is caught, so
         * callers can call this without checking the activity state.
         */
        public void show() {

            try {
                if (dialog != null) {
                    dialog.show();
                }
            } catch (Exception i) {
                if (DebugFlags.logEnabled) {
                    Log.d("cityss", "PROGRESS - Error mostrando dialogo. Activity posiblemente ya destruido");
                }
            }
        }

        /**
         * Dismisses only when the dialog is showing. A second call, or a call before show, does
         * nothing.
         */
        public void dismiss() {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception i) {
                if (DebugFlags.logEnabled) {
                    Log.d("cityss", "PROGRESS - Error mostrando dialogo. Activity posiblemente ya destruido");
                }
            }
        }
    }

    /**
     * A new helper, and so a new dialog, is created on each call. Keep the returned object so that
     * dismiss acts on the same dialog that show opened.
     */
    public ProgressDialogHelper createProgressDialog(Activity activity) {
        return instance.new ProgressDialogHelper(activity);
    }

    /**
     * which is 1 for the positive button and 2 for the negative one. id is the value the caller
     * passed to showConfirmDialog, so one listener can tell several dialogs apart.
     */
    public interface OnButtonClickListener {
        public void onButtonClicked(int id, int which);
    }

    /**
     * A null title or message is left out of the dialog. A null botonCancelar removes the negative
     * button, leaving a single-button dialog. An icono of 0 means no icon. A null listener makes
     * the buttons only close the dialog.
     */
    public void showConfirmDialog(String titulo, String mensaje,
                                  String botonAceptar, String botonCancelar, int icono, final int id, Activity activity,
                                  final OnButtonClickListener listener) {
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            if (titulo != null) {
                builder.setTitle(titulo);
            }

            if (mensaje != null) {
                builder.setMessage(mensaje);
            }

            builder.setPositiveButton(botonAceptar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onButtonClicked(id, 1);
                    }
                }
            });

            if (botonCancelar != null) {
                builder.setNegativeButton(botonCancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onButtonClicked(id, 2);
                        }
                    }
                });

            }

            if (icono != 0) {
                builder.setIcon(icono);
            }

            final AlertDialog dialog = builder.create();
            // Not cancelable, so back or an outside touch cannot close the dialog. The user must
            // press a button, and that guarantees a listener call when a listener is set.
            dialog.setCancelable(false);

            try {
                dialog.show();
            } catch (Exception i) {
                if (DebugFlags.logEnabled) {
                    Log.e("cityss", "ALERT - Error mostrando alert. Activity posiblemente ya destruido");
                }
            }
        }
    }

    public void showMessageDialog(String message, Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // One OK button with a null listener. It only closes the dialog, and the dialog cannot
            // be cancelled any other way.
            builder.setMessage(message).setCancelable(false).setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception i) {
                if (DebugFlags.logEnabled) {
                    Log.d("cityss", "ALERT - Error mostrando alert. Activity posiblemente ya destruido");
                }
            }

        }
    }

    /**
     * Same guarded message dialog with the app's communication error text. The activity must be
     * non-null here, because its resources are read before the null check inside
     * showMessageDialog.
     */
    public void showCommunicationError(Activity activity) {
        showMessageDialog(activity.getResources().getString(R.string.miLinea_comunicacionNotOK),
                activity);
    }

    /**
     * A null activity returns without showing anything. Otherwise it shows the same error text as
     * a long toast, centred on screen.
     */
    public void showCommunicationErrorToast(Activity activity) {
        if (activity == null) return;
        Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.miLinea_comunicacionNotOK), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = toast.getView();
        // SRC_IN replaces the toast background colour with the platform dark background while
        // keeping its shape, and the message text is set to white to stay readable.
        view.getBackground().setColorFilter(androidx.core.content.ContextCompat.getColor(activity, android.R.color.background_dark), PorterDuff.Mode.SRC_IN);
        TextView text = view.findViewById(android.R.id.message);
        text.setTextColor(androidx.core.content.ContextCompat.getColor(activity, android.R.color.white));
        toast.show();
    }

    /**
     * Returns true only for the Up/home item, after navigating to the parent activity. Any other
     * item returns false, so the caller can go on handling it.
     */
    public boolean onHomeItemSelected(MenuItem item, Activity activity) {
        switch (item.getItemId()) {
            case android.R.id.home:
                androidx.core.app.NavUtils.navigateUpFromSameTask(activity);
                return true;
            default:
                return false;
        }
    }

    /**
     * Shrinks the dot and the two characters after it by the factor p. For example, "12.50" with p
     * 0.5 gives t = 2, and the span covers indices 2 to 5, which is ".50". A string with no dot,
     * or one that starts with a dot, is returned unstyled, because t is then -1 or 0.
     */
    public SpannableString makeDecimalSmaller(String s, float p) {
        SpannableString ss = new SpannableString(s);
        int t = s.indexOf(".");
        if (t > 0) {
            ss.setSpan(new RelativeSizeSpan(p), t, t + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

}
