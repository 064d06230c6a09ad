/*
 * Shows a single top banner with formatted text, a state icon and a close button inside a
 * container view supplied by the caller. attach inflates the banner into that container at
 * action-bar height and keeps its views. show does nothing until attach has run, and detach
 * removes the banner again. Showing slides the banner in; tapping close slides it out, hides it
 * and then calls the listener given to the last show. The one shared instance tracks only the most
 * recently attached banner.
 */
package com.taltaro.cityss.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.taltaro.cityss.turista.ae.R;

public class SnackbarManager {

    /**
     * One interpolator instance is shared by every slide animation.
     */
    private static final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    private static SnackbarManager instance;
    private AppCompatTextView messageText;
    /**
     * Cached height in pixels, -1 until first computed.
     */
    private int actionBarHeight = -1;
    private View snackbarView;
    private ImageView iconView;
    private LinearLayout snackbarLayout;
    private View.OnClickListener actionListener;

    public static synchronized SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    private float dpToPixels(Context context) {
        float densityMultiplier = context.getResources().getDisplayMetrics().density;
        // Fallback action-bar height of 56 dp in pixels, where the added 0.5 rounds on the cast.
        // For example, density 1.3 gives 72.8 + 0.5 = 73.3, which becomes 73 pixels.
        return 56.0f * densityMultiplier + 0.5f;
    }

    private int getActionBarHeight(Context context) {
        int result;
        if (actionBarHeight > 0) {
            return actionBarHeight;
        }
        Resources r = context.getResources();
        // Looks the size up by name among the platform's resources. A missing name gives 0, which
        // falls back to 56 dp.
        int id = r.getIdentifier("action_bar_size", "dimen", "android");
        if (id > 0) {
            result = r.getDimensionPixelSize(id);
        } else {
            result = (int) dpToPixels(context);
        }
        actionBarHeight = result;
        return result;
    }

    void attach(ViewGroup parent) {
        snackbarView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.snackbar_view, parent, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getActionBarHeight(parent.getContext()));
        snackbarView.setLayoutParams(params);
        // Stays hidden until the first show.
        snackbarView.setVisibility(View.GONE);
        parent.addView(snackbarView);
        snackbarLayout = snackbarView.findViewById(R.id.snackbar_linearlayout);
        messageText = snackbarView.findViewById(R.id.snackbar_text);
        iconView = snackbarView.findViewById(R.id.snackbar_imageView);
        ImageButton actionButton = snackbarView.findViewById(R.id.snackbar_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked button is passed on, so the listener receives it once the slide-out
                // ends.
                animateOut(view);
            }
        });
    }

    void detach(ViewGroup parent) {
        if (snackbarView != null) {
            parent.removeView(snackbarView);
        }
        // Cleared even when nothing was attached, so show stays a no-op until the next attach.
        snackbarView = null;
    }

    public void show(String text,
                     String color,
                     SnackbarType type,
                     View.OnClickListener listener) {
        if (snackbarView == null) {
            return;
        }
        // The flagged form of Html.fromHtml exists from Android N on; earlier versions get the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            messageText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            messageText.setText(Html.fromHtml(text));
        }
        applyStyle(type, color, listener);
    }

    private void applyStyle(SnackbarType type,
                            String color,
                            View.OnClickListener listener) {
        // Replaces any earlier listener, so closing a banner reports to the caller of the most
        // recent show.
        actionListener = listener;
        switch (type) {
            case Informativo:
                iconView.setImageResource(R.drawable.check);
                // The type's default background is set only when no color is given.
                if (color == null) {
                    snackbarLayout.setBackgroundResource(R.color.snackbar_information);
                }
                break;
            case Error:
                iconView.setImageResource(R.drawable.alert);
                if (color == null) {
                    snackbarLayout.setBackgroundResource(R.color.snackbar_error);
                }
                break;
            default:
                break;
        }
        try {
            // A given color overrides the type's default. A color that fails to parse, or that
            // parses to 0 such as "#00000000", sets nothing, so the layout keeps its earlier
            // background.
            if (color != null && Color.parseColor(color) != 0) {
                snackbarLayout.setBackgroundColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        animateIn();
    }

    private void animateIn() {
        snackbarView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(snackbarView.getContext(), R.anim.top_in);
        animation.setInterpolator(interpolator);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                snackbarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        snackbarView.startAnimation(animation);
    }

    private void animateOut(final View view) {
        // The view that leaves is kept, since detach() may clear snackbarView before the end.
        final View leaving = snackbarView;
        Animation animation = AnimationUtils.loadAnimation(snackbarView.getContext(), R.anim.top_out);
        animation.setInterpolator(interpolator);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                leaving.setVisibility(View.GONE);
                if (actionListener != null && view != null) {
                    actionListener.onClick(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        snackbarView.startAnimation(animation);
    }

    public enum SnackbarType {Informativo, Error}
}
