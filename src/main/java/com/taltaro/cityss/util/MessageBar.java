/*
 * Shows short text messages one at a time in a bar inflated into the activity's content view. An
 * optional action button reports the message's payload to a listener. A message that arrives while
 * another is visible waits in a FIFO queue. Each shown message posts hideTask after
 * displayDuration; hideTask fades the bar out, and the end of the fade-out pulls the next queued
 * message or hides the bar when the queue is empty. The showing flag decides between queueing and
 * showing at once.
 */
package com.taltaro.cityss.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.taltaro.cityss.turista.ae.R;

import java.util.LinkedList;

public class MessageBar {

    private final LinkedList<Message> queue = new LinkedList<>();
    /**
     * Milliseconds a message stays before fading out. It is read at each display, so a change
     * applies from the next message.
     */
    public int displayDuration = 3000;
    private View container;
    private TextView messageView;
    private TextView buttonView;
    private Handler handler;
    private MessageListener listener;
    private boolean showing;
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;
    private Message currentMessage;

    public MessageBar(Activity activity) {
        ViewGroup parent = activity.findViewById(android.R.id.content);
        // Inflating with a parent attaches the layout and returns that parent, so the bar's views
        // are looked up inside the content view.
        View view = activity.getLayoutInflater().inflate(
                R.layout.mb__messagebar, parent);
        bindViews(view);
    }

    private void bindViews(View view) {
        container = view.findViewById(R.id.mbContainer);
        container.setVisibility(View.GONE);
        messageView = view.findViewById(R.id.mbMessage);
        buttonView = view.findViewById(R.id.mbButton);
        buttonView.setOnClickListener(buttonListener);
        fadeIn = new AlphaAnimation(0f, 1f);
        fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(600);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showNext();
            }
        });
        // hide() skips the fade-out, so tapping the text shows the next queued message itself.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                showNext();
            }
        });

        // Handler() binds to the current thread's Looper, so the bar must be built on a thread
        // that has one, and hideTask runs there.
        handler = new Handler();
    }

    /**
     * Shows the next queued message after a fade-out or a tap. Only an empty queue hides the bar
     * and clears showing.
     */
    private void showNext() {
        Message message = queue.poll();
        if (message != null) {
            showMessage(message);
        } else {
            currentMessage = null;
            container.setVisibility(View.GONE);
            showing = false;
        }
    }

    private void addMessage(String text, String action, int drawableLeft) {
        queueMessage(text, action, drawableLeft, null);
    }

    private void queueMessage(String text, String action, int drawableLeft, Parcelable data) {
        Message message = new Message(text, action, drawableLeft, data);
        // While a message is up, new ones wait; otherwise this one is shown at once.
        if (showing) {
            queue.add(message);
        } else {
            showMessage(message);
        }
    }

    private void showMessage(Message data) {
        display(data, false);
    }

    private void display(Message message, boolean instant) {
        showing = true;
        container.setVisibility(View.VISIBLE);

        currentMessage = message;

        messageView.setText(message.text);
        if (message.action != null) {
            messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(message.action);
            buttonView.setCompoundDrawablesWithIntrinsicBounds(message.icon, 0, 0, 0);
        } else {
            messageView.setGravity(Gravity.CENTER);
            buttonView.setVisibility(View.GONE);
        }
        // fadeIn is shared by all messages, so its duration is set again on every display.
        fadeIn.setDuration(instant ? 0 : 600);
        container.startAnimation(fadeIn);

        // Each display posts its own hideTask, and hide and the action button remove the pending
        // one before ending early.
        handler.postDelayed(hideTask, displayDuration);
    }

    public void hide() {
        handler.removeCallbacks(hideTask);
        container.setVisibility(View.GONE);
        currentMessage = null;
        showing = false;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null && currentMessage != null) {
                listener.onMessageAction(currentMessage.payload);
                // Clearing the message first makes a second tap during the fade-out do nothing,
                // instead of reporting the same payload again.
                currentMessage = null;
                handler.removeCallbacks(hideTask);
                // Starts the fade-out now rather than waiting for the timer, and its end leads on
                // to the next message.
                hideTask.run();
            }
        }
    };

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            container.startAnimation(fadeOut);
        }
    };

    public void show(String mensaje, String accion) {
        addMessage(mensaje, accion, 0);
    }

    public interface MessageListener {

        public void onMessageAction(Parcelable data);
    }

    private static class Message implements Parcelable {

        public static final Parcelable.Creator<Message> CREATOR
                = new Parcelable.Creator<Message>() {
            @Override
            public Message createFromParcel(final Parcel in) {
                return new Message(in);
            }

            @Override
            public Message[] newArray(final int size) {
                return new Message[size];
            }
        };
        /**
         * writeToParcel and the Parcel constructor must keep this field order: text, action, icon,
         * payload.
         */
        final String text;
        final String action;
        final int icon;
        final Parcelable payload;

        Message(Parcel in) {
            text = in.readString();
            action = in.readString();
            icon = in.readInt();
            payload = in.readParcelable(Message.class.getClassLoader());
        }

        Message(String text, String action, int icon, Parcelable payload) {
            this.text = text;
            this.action = action;
            this.icon = icon;
            this.payload = payload;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(action);
            dest.writeInt(icon);
            dest.writeParcelable(payload, 0);
        }
    }
}
