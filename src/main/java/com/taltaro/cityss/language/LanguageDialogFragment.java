/*
 * Shows the language list in an AlertDialog and remembers which entry was picked. The list is
 * built from the "code#Name" entries in languages, in the same order, so a tapped position indexes
 * straight back into that array. The button handlers come from outside through onPositiveClick and
 * onNegativeClick, and onStart attaches them to the dialog's buttons.
 */
package com.taltaro.cityss.language;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taltaro.cityss.turista.ae.R;

@SuppressLint("InflateParams")
public class LanguageDialogFragment extends androidx.fragment.app.DialogFragment {

	private String selectedLanguage = "";
	/**
	 * Each entry is a language code and a display name joined by "#"; LanguageDialogs keeps only
	 * the part before the "#".
	 */
	private final String[] languages = {"es#Español", "en#English"};
	View.OnClickListener onPositiveClick;
	View.OnClickListener onNegativeClick;

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog alertDialog = (AlertDialog) getDialog();
		if (alertDialog == null) return;
		// The buttons are wired here because the AlertDialog creates them only when it is shown,
		// which has happened by onStart. A listener set this way replaces the default one, so the
		// handler decides whether to dismiss.
		Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(onPositiveClick);
		Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setOnClickListener(onNegativeClick);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Kept across a rotation, so the click handlers that LanguageDialogs set stay in place.
		setRetainInstance(true);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		@SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialogo_paradainfo, null);

		// Crear idiomas diferentes
		LanguageFactory languageFactory = new LanguageFactory();

		// Poner listener para el listView
		ListView listView = view.findViewById(R.id.listViewParadaInfoLineas);
		// Pasarle los datos del adapter
		listView.setAdapter(new LanguageAdapter(getActivity(), languageFactory.parseLanguages(languages)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row stores its full entry and runs the positive handler at once with a
				// null view, so a tap confirms the choice without a separate button.
				selectedLanguage = languages[position];
				onPositiveClick.onClick(null);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Set the dialog layout
		builder.setView(view);
		// Set el mensaje
		builder.setMessage(getString(R.string.escogeIdioma));
		// Add action buttons
		builder.setNegativeButton(getString(R.string.miLinea_cancelar), null);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Back presses and outside touches do not close the dialog, so it closes through a row tap
		// or the negative button.
		setCancelable(false);
		return builder.create();
	}

	/**
	 * Holds "" until a row is tapped.
	 */
	String getSelectedLanguage() {
		return selectedLanguage;
	}
}
