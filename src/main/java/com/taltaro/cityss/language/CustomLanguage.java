/*
 * Switches the app's display language at runtime and stores the user's choice in the default
 * shared preferences under the key "language". setLanguage turns a stored code into a Locale and
 * applies it through wrapContext, which sets the JVM default locale and pushes the locale into the
 * context's resource configuration. applySavedLanguage reads the saved code and runs the same
 * path. currentLanguage records the last tag applied, for getLanguage.
 */
package com.taltaro.cityss.language;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taltaro.cityss.DebugFlags;

import java.security.InvalidParameterException;
import java.util.Locale;

public class CustomLanguage {

	/**
	 * Captured when the class loads, before any language is applied, so an empty language with
	 * forceRestart can restore it.
	 */
	private static final Locale defaultLocale = Locale.getDefault();
	private static String currentLanguage;


	/**
	 * Throws InvalidParameterException for an empty tag. Every branch ends by updating the
	 * original resources' configuration. On API 17 and later a configuration context is also
	 * created and returned inside the wrapper.
	 */
	public static ContextWrapper wrapContext(Context context, String lang_code) {

		if (lang_code.equals(""))
			throw new InvalidParameterException("lang_code == \"\"");

		Locale locale = Locale.forLanguageTag(lang_code);
		Locale.setDefault(locale);

		Resources res = context.getResources();
		Configuration config = res.getConfiguration();

		// From API 24 the locale list and the layout direction also follow the chosen locale, so
		// right-to-left languages mirror layouts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			config.setLocale(locale);
			LocaleList localeList = new LocaleList(locale);
			LocaleList.setDefault(localeList);
			config.setLocales(localeList);

			config.setLayoutDirection(locale);
			context = context.createConfigurationContext(config);


		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
			context = context.createConfigurationContext(config);
		} else {
			//noinspection deprecation
			config.locale = locale;
		}

		//noinspection deprecation
		res.updateConfiguration(config, res.getDisplayMetrics());

		return new ContextWrapper(context);

	}

	public static String getLanguage() {
		// Returns an empty string until a language has been applied successfully.
		return currentLanguage==null?"":currentLanguage;
	}


	public static void applySavedLanguage(ContextWrapper contextWrapper) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextWrapper);
		applyPreferredLanguage(contextWrapper, preferences);

	}


	private static void applyPreferredLanguage(ContextWrapper contextWrapper, SharedPreferences sharedPreferences) {


		String language = sharedPreferences.getString("language", "");
		setLanguage(contextWrapper, language, false);

	}

	public static void setLanguage(ContextWrapper contextWrapper, String language, boolean forceRestart) {
		if (DebugFlags.logEnabled) {
			Log.e("cityss", "CustomLanguage setLanguage " + language + " " + forceRestart);
		}
		// An empty language without forceRestart does nothing, so the current locale stays as it
		// is.
		if (!language.equals("") || forceRestart) {
			try {
				Locale locale = null;
				if (language.equals(""))
					locale = defaultLocale;
				else if (language.contains("-r") || language.contains("-")) {
					// Splits on a dash with an optional r, so "pt-rBR" and "pt-BR" both give
					// Locale("pt", "BR") with the tag "pt-BR"; any parts after the second are
					// ignored.
					String[] languageParts = language.split("-(r)?");
					locale = new Locale(languageParts[0], languageParts[1]);
				} else {
					locale = new Locale(language);
				}

				if (locale != null) {
					// The parsed locale is passed on as a language tag, so region parts and the
					// default locale are applied by wrapContext too.
					wrapContext(contextWrapper, locale.toLanguageTag());
					// Set only after wrapContext returns, so a failure keeps the previous value.
					currentLanguage = locale.toLanguageTag();

				}
			} catch (Exception e) {
				// Any exception is only logged. One case is a code ending in a dash with no
				// region, where languageParts[1] is out of range.
				if (DebugFlags.logEnabled) Log.e("cityss", "CustomLanguage - " + (e.getMessage() != null ? e.getMessage() : ""));
			}
		}

	}


	@SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
	public static void saveLanguage(ContextWrapper contextWrapper, String language) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextWrapper);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("language", language);
		// commit writes synchronously, so the value is stored before the method returns and a
		// restart that reads it sees the new code.
		editor.commit();
	}
}
