/*
 * Lets the user pick one line from the list held in the application state, and reports either the
 * choice or a cancellation to a LineSelectListener. onCreateDialog reads the lines, maps them to
 * LineVariant rows with LineItemMapper and shows them through LineVariantAdapter. A tap reports
 * the line at the same position and closes the dialog. The listener lives only in a field set by
 * the constructor, so an instance made with the no-argument constructor, as the framework does
 * when it recreates the fragment, reports nothing.
 */
package com.taltaro.cityss.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.dialogs.adapters.LineItemMapper;
import com.taltaro.cityss.dialogs.adapters.LineVariant;
import com.taltaro.cityss.dialogs.adapters.LineVariantAdapter;
import com.taltaro.cityss.model.LineaNombre;
import com.taltaro.cityss.turista.ae.R;

import java.util.ArrayList;

public class LineSelectDialog extends DialogFragment
{
    /**
     * Position of the last tapped row; -1 until a row is tapped.
     */
    private int selectedIndex = -1;
    private ArrayList<LineaNombre> lineas;
    private LineSelectListener listener;

    public LineSelectDialog() {}

    public LineSelectDialog( LineSelectListener selectListener )
    {
        this.listener = selectListener;
    }

    public interface LineSelectListener
    {
        void onLineaSelected( int position, LineaNombre lineaInfo );
        void onLineaCancelled();
    }

    public static LineSelectDialog newInstance(LineSelectListener listener) {
        return new LineSelectDialog(listener);
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        // Fetched each time the dialog is created. When it is null, an empty dialog is returned
        // and no callback is ever made.
        lineas = MyApplication.appState.getCities();

        if ( this.lineas == null )
            return new AlertDialog.Builder( getActivity() ).create();

        View custom = getActivity().getLayoutInflater().inflate( R.layout.dialogo_paradainfo, null );

        ListView lista = custom.findViewById( R.id.listViewParadaInfoLineas );

        LineItemMapper mapper = new LineItemMapper();

        // toItems adds exactly one row per entry, in input order, so the click handler can map a
        // list position straight back to lineas.get(position).
        ArrayList<LineVariant> items = mapper.toItems(lineas);

        LineVariantAdapter adaptador = new LineVariantAdapter( getActivity(), items);
        lista.setAdapter( adaptador );

        lista.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView< ? > adapterView, View view, int position, long id )
            {
                LineSelectDialog.this.selectedIndex = position;
                // Highlights the tapped row before the dialog is dismissed.
                view.setBackgroundColor( getResources().getColor( R.color.amarilloGM ) );

                // Notify listener if available
                if (listener != null) {
                    listener.onLineaSelected(selectedIndex, lineas.get(selectedIndex));
                }

                // getDialog() may return null, for example once the dialog has already gone away.
                if (getDialog() != null)
                {
                    getDialog().dismiss();
                }

            }
        } );

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setView( custom );

        builder.setMessage( getString( R.string.miLinea_seleccione_linea ) );

        builder.setNegativeButton(getString( R.string.miLinea_cancelar ), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                if (listener != null) {
                    listener.onLineaCancelled();
                }
                dialog.dismiss();
            }
        });

        builder.setOnCancelListener( new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel( DialogInterface dialog )
            {
                if (listener != null) {
                    listener.onLineaCancelled();
                }
                dialog.dismiss();
            }
        });

        // Because the dialog is cancelable, back presses and outside taps cancel it and reach
        // onCancel below, which reports onLineaCancelled.
        setCancelable( true );

        return builder.create();
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        if (listener != null) {
            listener.onLineaCancelled();
        }
        dialog.dismiss();
    }
}
