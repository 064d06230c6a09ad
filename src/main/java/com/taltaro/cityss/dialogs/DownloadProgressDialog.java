/*
 * Shows a download dialog that the user cannot cancel, with a message and three progress bars
 * marking consecutive stages. onCreateDialog inflates the layout, keeps the message view and the
 * bars in fields, and starts with the first bar spinning. updateProgress later reads those same
 * fields, so it may only be called after the dialog has been created. Each update redraws the
 * whole set of bars from the given stage index instead of adjusting them step by step.
 */
package com.taltaro.cityss.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taltaro.cityss.turista.ae.R;

public class DownloadProgressDialog extends DialogFragment {

    private TextView messageView;
    /**
     * Filled in stage order by onCreateDialog, index 0 first; null until then, which resetProgress
     * tolerates.
     */
    private ProgressBar[] progressBars;


    /**
     * Puts every progress bar back into a determinate, nearly empty state.
     */
    private void resetProgress() {

        if ( progressBars == null ) {
            return;
        }

        for ( ProgressBar progressBar : progressBars ) {

            if ( progressBar == null ) {
                continue;
            }

            progressBar.setIndeterminate( false );
            progressBar.setProgress( 1 );
        }
    }

    @SuppressLint( "InflateParams" )
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {

        LayoutInflater inflater = LayoutInflater.from( getActivity() );


        View dialogLayout = inflater.inflate( R.layout.dialogo_descarga_segmentos, null );

        messageView = dialogLayout.findViewById( R.id.textViewDownload );
        progressBars = new ProgressBar[3];
        progressBars[0] = dialogLayout.findViewById( R.id.progressBarDownload1 );
        progressBars[1] = dialogLayout.findViewById( R.id.progressBarDownload2 );
        progressBars[2] = dialogLayout.findViewById( R.id.progressBarDownload3 );

        // Reset first so that, when the dialog opens, only the first stage shows as in progress.
        resetProgress();
        progressBars[0].setIndeterminate( true );

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setView( dialogLayout );

        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(
                            DialogInterface dialog ) {
                    }
                } );

        // Back presses and outside taps do not close this dialog, so the owner must dismiss it
        // when the download ends.
        setCancelable( false );

        Dialog dialog = builder.create();

        Window window = dialog.getWindow();
        if ( window != null ) {

            // A transparent window background means only the inflated layout is drawn, without the
            // default dialog frame behind it.
            window.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        }

        return dialog;
    }


    /**
     * Shows message, sets stages 0 through progressBarIndex to 10000 and sets the next bar
     * spinning. With index 1, bars 0 and 1 get 10000 and bar 2 turns indeterminate. With index 2
     * all three get 10000 and none spins. An index of 3 or more only changes the message and
     * resets the bars.
     */
    public void updateProgress( int progressBarIndex, String message ) {

        messageView.setText( message );
        // Resetting first clears bars left set by an earlier, higher index before the new state is
        // applied.
        resetProgress();

        if ( progressBarIndex < progressBars.length ) {

            for ( int i = 0; i <= progressBarIndex; i++ ) {

                if ( progressBars[i] == null ) {
                    continue;
                }

                progressBars[i].setIndeterminate( false );
                progressBars[i].setProgress( 10000 );
            }

            if ( ( progressBarIndex + 1 ) < progressBars.length ) {
                progressBars[progressBarIndex + 1].setIndeterminate( true );
            }
        }
    }


    @Override
    public void onDestroyView() {

        Dialog dialog = getDialog();
        if ( dialog != null ) {
            // Clears the dialog's dismiss message before the base class destroys the view.
            dialog.setDismissMessage( null );
        }

        super.onDestroyView();
    }
}
