/*
 * Polls the device location every 20 seconds and tells the user about experiences near it. A
 * RepeatingTask runs refreshTask, which hops to the UI thread and asks TransitData for expedition
 * ids within 500 m. It then shows up to two that were not announced in the last 15 minutes, in a
 * MessageBar or an indefinite Snackbar. The action button of either opens ExperienciaListActivity
 * with the full list of ids. lastNotified is static, so the 15-minute throttle is shared by every
 * instance. Callers use start to begin polling and stop to cancel the timer and hide whatever is
 * showing.
 */
package com.taltaro.cityss;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.taltaro.cityss.actividades.experiencias.ExperienciaListActivity;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.MessageBar;
import com.taltaro.cityss.util.LocationHelper;
import com.taltaro.cityss.util.RepeatingTask;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Periodically checks the current location and notifies the user about nearby experiences.

public class NearbyExperienceNotifier
{
  /**
   * Used to run work on the UI thread, read strings and start the list activity.
   */
  private Activity activity;

  private View anchorView;     // For rendering an advice popup via a snackbar
  private MessageBar messageBar;

  private Snackbar snackbar;

  /**
   * The full id list from the latest check, including ids not put in the message. It is null until
   * the first showNearby, and openExperienceList sends it.
   */
  private ArrayList<String> nearbyIds;

  private static final int REFRESH_SEC=20;

  private boolean enabled=true;

  ////////////////////////////////////////////////////////////////////
  // Shared memory related

  // Last notification time per experience
  private static final Map<String,Date> lastNotified=new HashMap<>();

  ////
  // Constructors, notifications and Snackbars

  // Shows notifications as a Snackbar on the given view
  public NearbyExperienceNotifier(Activity activity,View anchor)
  {
    this(activity,anchor,true);
  }

  private NearbyExperienceNotifier(Activity activity,View anchor,boolean enabled)
  {
    // Both public constructors pass true, so notifications are enabled unless this field is
    // changed.
    this.enabled=enabled;
    this.activity=activity;
    // With a null anchor no Snackbar is ever shown.
    if (anchor!=null)
      anchorView=anchor;
  }

  // Shows notifications through the given MessageBar
  public NearbyExperienceNotifier(Activity activity,MessageBar messageBar)
  {
    this(activity,messageBar,true);
  }

  private NearbyExperienceNotifier(Activity activity,MessageBar messageBar,boolean enabled)
  {
    this.enabled=enabled;
    this.activity=activity;
    if (messageBar!=null)
    {
      this.messageBar=messageBar;
      // Keeps the message bar up for 5*60*1000 = 300000 of its duration units.
      messageBar.displayDuration=5*60*1000;

      messageBar.setListener(new MessageBar.MessageListener()
      {
        @Override
        public void onMessageAction(Parcelable id)
        {
          openExperienceList();
        }
      });
    }
  }

  // Show a "notification" if the experience has not been notified in the last 15 minutes.
  private boolean shouldNotify(String expId,Date now)
  {
    Date prevNotification=lastNotified.get(expId);
    if (prevNotification==null)
      return true;
    // Integer seconds. Example: a notification at 10:00:00 and now 10:15:00 gives 900, which is
    // not more than 900, so the answer is false. At 10:15:01 it gives 901, so true.
    long sec=(now.getTime()-prevNotification.getTime())/1000;
    return (sec>15*60);
  }

  ////////////////////////////////////////////////////////////////////
  // Activity control methods

  private Location currentLocation()
  {
    // Null covers three cases: location not running, no fix yet, or a fix at exactly (0,0), which
    // is treated as no fix.
    if (!LocationHelper.getInstance().isLocating())
      return null;
    Location location=LocationHelper.getInstance().getLastLocation();
    if (location==null)
      return null;
    double lat=location.getLatitude();
    double lon=location.getLongitude();
    if ((lat==0) && (lon==0))
      return null;
    return location;
  }

  private void openExperienceList()
  {
    Intent intent=new Intent(activity,ExperienciaListActivity.class);
    intent.putStringArrayListExtra("ExperienciasCercanas",nearbyIds);
    activity.startActivity(intent);
  }

  private ArrayList<String> nearbyExperiences()
  {
    Location currentLocation=currentLocation();
    // Null means no usable location. An empty list means the location is fine but nothing is
    // within range.
    if (currentLocation==null)
      return null;

    // Could find several experiences near current location.
    return TransitData.nearbyExpeditionIds(currentLocation);
  }

  ////
  // Experience refresh states

  private RepeatingTask refreshTimer;

  private final Runnable refreshTask=new Runnable()
  {
    @Override
    public void run()
    {
      // The check runs on the UI thread because showNearby builds and shows views.
      activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          ArrayList<String> nearbyIds=nearbyExperiences();
          if (nearbyIds!=null)
            showNearby(nearbyIds);
          // The timer is re-armed after each check so polling continues. This uses
          // start(false,false), whereas start() uses start(true,true).
          refreshTimer.start(false,false);
        }
      });
    }
  };

  private void startRefresh()
  {
    // Any previous timer is cancelled before it is replaced, so two timers never drive refreshTask
    // at once.
    if (refreshTimer!=null)
    {
      refreshTimer.cancelCountDown(true);
      refreshTimer.cancel();
      refreshTimer=null;
    }
    refreshTimer=new RepeatingTask(REFRESH_SEC,refreshTask);
  }

  private void stopRefresh()
  {
    if (refreshTimer==null)
      return;
    // The reference is kept; a later start replaces it through startRefresh.
    refreshTimer.cancelCountDown(true);
    refreshTimer.cancel();
  }

  ////
  // Suggest experiences near current location

  private void showNearby(ArrayList<String> nearbyIds)
  {
    if (!enabled)
      return;

    Date now=new Date();
    String message="";

    // There can be several experiences near current location.
    int nearbyExperienceCount=0;
    for (String id : nearbyIds)
    {
      // Only the first two eligible ids, in list order, are recorded and shown. Example: with A, B
      // and C all eligible, A and B are shown, and C is not stored, so it stays eligible at the
      // next check.
      if (shouldNotify(id,now) && (nearbyExperienceCount<2))
      {
        lastNotified.put(id,now);
        String texto=TransitData.getExpeditionText(id);
        // The message is built line by line: "" becomes " - A\n", then " - A\n - B\n".
        message=String.format("%1$s - %2$s\n",message,texto);
        nearbyExperienceCount++;
      }
    }

    // Stored even when nothing new is announced, so the button on an older message opens the
    // latest list.
    this.nearbyIds=nearbyIds;

    // An empty message means no eligible id, and whatever is already shown stays as it is.
    if (!message.equals(""))
    {
      message=activity.getString(R.string.experiencias_cerca)+"\n"+message;

      if (messageBar!=null)
      {
        // Hiding first replaces any current message instead of stacking a new one on it.
        messageBar.hide();
        messageBar.show(message,
            activity.getString(R.string.experiencia_boton_detalle));
      }

      if (anchorView!=null)
      {
        // An indefinite Snackbar stays until its action is used or stop dismisses it.
        final Snackbar snackbar=Snackbar.make(anchorView,message,Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(activity.getString(R.string.experiencia_boton_detalle),new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            openExperienceList();
          }
        });

        // Allow up to 5 lines of text.
        this.snackbar=snackbar;
        TextView mainText=snackbar.getView().findViewById(R.id.snackbar_text);
        // Five lines fit the header line plus two entries.
        mainText.setMaxLines(5); // Maximum experience count is 2

        this.snackbar.show();
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////
  // Public control methods

  public void start()
  {
    // Deal with location-off before starting timer.
    if (LocationHelper.getInstance().hasLocationPermission(activity))
    {
      // Location is connected only when permission is granted. Without it the timer still runs,
      // but currentLocation returns null while not locating, so nothing is shown.
      if (!LocationHelper.getInstance().isLocating())
        LocationHelper.getInstance().connect(activity);
    }

    startRefresh();
        refreshTimer.start(true,true);
  }

  public void stop(boolean stopLocationEvents)
  {
    // Disconnecting location is optional, so a caller can stop the notices while keeping location
    // updates for other uses.
    if (stopLocationEvents)
      LocationHelper.getInstance().disconnect("exp_cercanas_stop");
    stopRefresh();
    if (messageBar!=null)
      messageBar.hide();
    if (snackbar!=null)
      snackbar.dismiss();
  }

  ////////////////////////////////////////////////////////////////////////

}
