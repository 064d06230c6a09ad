/*
 * Shows a two-row schedule choice whose outcome the caller handles through the public
 * positiveListener and negativeListener fields. onCreateDialog builds the list with
 * ScheduleRowAdapter. onStart then attaches the listeners to the dialog's buttons, so they must be
 * assigned before the dialog is shown. A row tap records its position and calls positiveListener
 * directly, and the caller reads the choice back with getSelectedIndex.
 */
package com.taltaro.cityss.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.taltaro.cityss.dialogs.adapters.ScheduleRowAdapter;
import com.taltaro.cityss.turista.ae.R;

public class ScheduleDialog extends DialogFragment
{
    /**
     * Stays -1 until a row is tapped; 0 is the first row and 1 the second.
     */
    private int selectedIndex = -1;

    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;


    @Override
    public void onStart()
    {
        super.onStart();

        // Setting the buttons' click listeners here replaces the dialog's own button handling, so
        // a tap no longer closes the dialog by itself; closing is left to the listeners.
        AlertDialog dialog = (AlertDialog) getDialog();
        Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positive.setOnClickListener( positiveListener );
        Button negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        negative.setOnClickListener(negativeListener);
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        final LayoutInflater inflater = LayoutInflater.from( getActivity() );

        View dialogLayout = inflater.inflate( R.layout.dialogo_paradainfo, null );

        ListView lista = dialogLayout.findViewById( R.id.listViewParadaInfoLineas );

        ScheduleRowAdapter schedule = new ScheduleRowAdapter( getActivity(), android.R.layout.simple_spinner_dropdown_item );
        lista.setAdapter( schedule );

        lista.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView< ? > adapterView, View view, int i, long l ) {
                
                ScheduleDialog.this.selectedIndex = i;
                // Passes a null view, so positiveListener must not rely on its argument.
                ScheduleDialog.this.positiveListener.onClick( null );
            }
        } );

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setView( dialogLayout );

        builder.setMessage( R.string.horarios );
        // The null click handler is only a placeholder; onStart replaces it with negativeListener.
        builder.setNegativeButton( getString( R.string.miLinea_cancelar ), null );

        builder.setOnCancelListener( new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel( DialogInterface dialogInterface )
            {
            }
        } );

        // The dialog cannot be cancelled, so it closes only through the listeners or its owner.
        setCancelable( false );

        Dialog ret = builder.create();

        Window window = ret.getWindow();
        if ( window != null )
            window.setBackgroundDrawableResource( android.R.color.white );

        return ret;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ( dialog != null ) {
            // Drops the dismiss message before the base class destroys the view.
            dialog.setDismissMessage( null );
        }
        super.onDestroyView();
    }
}
