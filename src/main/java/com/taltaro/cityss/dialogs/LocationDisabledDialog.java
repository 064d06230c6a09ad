/*
 * Builds and shows a fresh alert on each call that points the user to the system location
 * settings. The config button opens those settings and closes the alert, and the cancel button
 * only closes it. A confirmation checkbox turns the config button off or on together with the
 * application's debug flag.
 */
package com.taltaro.cityss.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.turista.ae.R;

public class LocationDisabledDialog
{
    /**
     * Overwritten by every call, so it always refers to the button of the most recent alert; the
     * checkbox listener reads this field.
     */
    private Button configButton;

    public void showLocationDisabledDialog(Context context)
    {
        View dialogView = LayoutInflater.from( context ).inflate( R.layout.dialog_location_disable, null);

        AlertDialog dialog = new AlertDialog.Builder( context ).create();
        dialog.setView( dialogView );

        CheckBox confirmCheck = dialogView.findViewById(R.id.confirm_check);
        configButton = dialogView.findViewById(R.id.btn_config);
        configButton.setEnabled(true);

        // Calling findViewById on the button with its own id returns the button itself.
        View configButtonView = configButton.findViewById(R.id.btn_config);

        configButtonView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.dismiss();
            }
        } );

        confirmCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean b )
            {
                // Ticking the box disables the config button, dims it to half opacity and sets the
                // debug flag to true; unticking undoes all three.
                if (b)
                {
                    configButton.setEnabled(false);
                    configButton.setAlpha(.5f);
                    MyApplication.appState.setDebugFlag( true );
                }
                else
                {
                    configButton.setEnabled(true);
                    configButton.setAlpha(1f);
                    MyApplication.appState.setDebugFlag( false );
                }
            }
        } );

        View cancelarButton = dialogView.findViewById(R.id.btn_cancelar);

        cancelarButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                dialog.dismiss();
            }
        } );

        dialog.show();
    }
}
