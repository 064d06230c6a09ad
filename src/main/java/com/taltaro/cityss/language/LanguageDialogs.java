/*
 * Shows one shared LanguageDialogFragment and passes the chosen language code to the caller's
 * listener. showLanguageDialog stores the listener, creates the fragment on first use and shows
 * it. The positive handler reads the fragment's selection, dismisses it and hands the code before
 * "#" to the listener.
 */
package com.taltaro.cityss.language;

import android.app.Application;
import android.view.View;

import com.taltaro.cityss.turista.ae.R;

public class LanguageDialogs {

	/**
	 * Looks up dialogFragment when clicked, not when built, so it dismisses whichever fragment is
	 * current.
	 */
	private static final View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dialogFragment.dismiss();
		}
	};

	public interface OnLanguageSelectedListener {
		void onLanguageSelected(String language, Application application);
	}

	private static OnLanguageSelectedListener listener;

	/**
	 * Maps the current language to a flag drawable. An empty or unlisted value, such as a tag with
	 * a region like "pt-BR", falls back to flag_es.
	 */
	public static int getFlagResource() {
		switch (CustomLanguage.getLanguage()) {
			case "de":
				return R.drawable.flag_de;
			case "en":
				return R.drawable.flag_en;
			case "fr":
				return R.drawable.flag_fr;
			case "it":
				return R.drawable.flag_it;
			case "es":
			default:
				return R.drawable.flag_es;
		}
	}

	public static void showLanguageDialog(androidx.appcompat.app.AppCompatActivity activity, Application application, OnLanguageSelectedListener languageSelectedListener) {
		listener = languageSelectedListener;
		createDialog(application);
		dialogFragment.show(activity.getSupportFragmentManager(), "IdiomaDialogFragment");
	}

	private static LanguageDialogFragment dialogFragment;

	/**
	 * Runs only once, and later calls reuse the fragment and its handlers. The application
	 * captured here therefore stays the one from the first call, while listener is read at click
	 * time.
	 */
	private static void createDialog(Application application) {
		if (dialogFragment != null) return;
		dialogFragment = new LanguageDialogFragment();
		dialogFragment.onPositiveClick = new ClickListenerBase(application) {
			@Override
			public void onClick(View v) {
				String language = dialogFragment.getSelectedLanguage();
				dialogFragment.dismiss();
				// An empty selection, when no row was tapped, only dismisses the dialog.
				if (language.length() > 0) {
					String[] languagesFromSeveralCities = language.split("#");  // [0] es [1] Español
					listener.onLanguageSelected (languagesFromSeveralCities[0], application);
				}
			}
		};
		dialogFragment.onNegativeClick = dismissListener;
	}

	abstract static class ClickListenerBase implements View.OnClickListener {
		final Application application;
		ClickListenerBase(Application application) {
			this.application = application;
		}
	}

}
