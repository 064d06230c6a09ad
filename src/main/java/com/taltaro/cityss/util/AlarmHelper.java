/*
 * Asks the user, in a dialog that cannot be dismissed, whether to set a system alarm ahead of a
 * nearby vehicle's arrival, and then hands that alarm to the clock app. start stores the start
 * time and duration, picks a lead time from how far off the arrival is, and opens the dialog. On
 * accept the lead time is checked again, and if it changed meanwhile the dialog reopens with the
 * new text. The single shared instance holds all of this state, so a second start overwrites the
 * first one's callback and times.
 */
package com.taltaro.cityss.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.AlarmClock;

import com.taltaro.cityss.model.VehiculoCercano;
import com.taltaro.cityss.turista.ae.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmHelper {

    private static AlarmHelper instance;
    private SnoozeOption option;
    private AlarmCallback callback;
    private Long duration;
    private Long startTime;
    private String message;
    private String alarmLabel;

    public static AlarmHelper getInstance() {
        if (instance == null) {
            instance = new AlarmHelper();
        }
        return instance;
    }

    /**
     * milis is the moment the duration counts from, and arrival is milis plus vehiculo.tiempoMs,
     * both in milliseconds as compared with System.currentTimeMillis.
     */
    public void start(VehiculoCercano vehiculo, Long milis, AlarmCallback callback, String label, final Context context) {
        startTime = milis;
        this.callback = callback;
        alarmLabel = label;
        duration = vehiculo.tiempoMs;
        option = currentOption();
        showDialog(context);
    }

    private void showDialog(final Context context) {
        if (option == SnoozeOption.Ninguno) {
            message = "";
        } else if (option == SnoozeOption.CincoMinutos) {
            message = context.getString(R.string.alarma5min);
        } else if (option == SnoozeOption.SinTiempo) {
            message = context.getString(R.string.alarmaMenos1min);
        } else if (option == SnoozeOption.UnMinuto) {
            message = context.getString(R.string.alarma1min);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Recomputed because time passes while the dialog is open. For example,
                        // opened 5.5 minutes before arrival (five-minute option) and accepted a
                        // minute later, current becomes UnMinuto, so the dialog is shown again
                        // with the one-minute text.
                        SnoozeOption current = currentOption();
                        // El usuario pidió la alarma y esta es posible o ya está
                        if (option == SnoozeOption.Ninguno || current == option) {
                            Calendar calendar = new GregorianCalendar();
                            long snooze = 0L;
                            if (option == SnoozeOption.CincoMinutos) {
                                snooze = 300000L;
                            } else if (option == SnoozeOption.UnMinuto) {
                                snooze = 60000L;
                            } else {
                                callback.onDone();
                                return;
                            }
                            // Example: a start of 10:00:00 with 12 min 40 s duration gives arrival
                            // at 10:12:40, and minus 5 minutes that is 10:07:40. Only hour 10 and
                            // minute 7 reach the alarm, so the seconds are dropped.
                            calendar.setTimeInMillis(startTime + duration - snooze);
                            setSystemAlarm(context, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), alarmLabel);
                        } else {
                            option = current;
                            showDialog(context);
                            return;
                        }
                        // sin break: también se notifica el fin
                    case DialogInterface.BUTTON_NEGATIVE:
                        callback.onDone();
                        break;
                }
            }
        };
        builder.setPositiveButton(R.string.Aceptar, dialogClickListener);
        builder.setNegativeButton(R.string.Cancelar, dialogClickListener);
        // The only ways out are the two buttons. Each ends with callback.onDone, except the reopen
        // path, which ends through the next dialog.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Asks the clock app to create an alarm through ACTION_SET_ALARM. With no installed app for
     * this action no alarm is set, and the dialog still ends through the callback.
     */
    private void setSystemAlarm(Context context, int hour, int minutes, String message) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, message);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Thresholds on the time left to arrival: over 300000 ms gives the five-minute option, under
     * 60000 ms gives no time, and 60000 to 300000 inclusive gives one minute.
     */
    private SnoozeOption currentOption() {
        Long now = System.currentTimeMillis();
        Long arrivalTime = startTime + duration;
        Long diff = arrivalTime - now;
        if (diff > 300000L) {
            return SnoozeOption.CincoMinutos;
        } else if (diff < 60000L) {
            return SnoozeOption.SinTiempo;
        } else {
            return SnoozeOption.UnMinuto;
        }
    }

    public interface AlarmCallback {

        public void onDone();
    }

    private enum SnoozeOption {

        Ninguno, CincoMinutos, UnMinuto, SinTiempo;
    }
}
