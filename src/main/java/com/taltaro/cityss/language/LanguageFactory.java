/*
 * Turns "code#Name" strings into LineVariant entries that carry a flag drawable for the language
 * list.
 */
package com.taltaro.cityss.language;

import com.taltaro.cityss.dialogs.adapters.LineVariant;
import com.taltaro.cityss.util.CacheEntry;
import com.taltaro.cityss.turista.ae.R;

class LanguageFactory {

	private LineVariant createLanguage(String langCode, String langDescription) {
		CacheEntry cacheEntry;
		switch (langCode) {
			case "de":
				cacheEntry = new CacheEntry(R.drawable.flag_de);
				break;
			case "es":
				cacheEntry = new CacheEntry(R.drawable.flag_es);
				break;
			case "en":
				cacheEntry = new CacheEntry(R.drawable.flag_en);
				break;
			case "it":
				cacheEntry = new CacheEntry(R.drawable.flag_it);
				break;
			case "fr":
				cacheEntry = new CacheEntry(R.drawable.flag_fr);
				break;
			default:
				cacheEntry = null;
				break;
		}
		// A code with no flag gives null rather than an entry with no image.
		if (cacheEntry == null) return null;
		return new LineVariant(cacheEntry, langCode, langDescription);
	}

	/**
	 * Returns null for a null or empty array. Otherwise the result has the same length and order
	 * as the input, with null at any unsupported code. An entry without "#" makes the [1] index
	 * throw ArrayIndexOutOfBoundsException.
	 */
	LineVariant[] parseLanguages(String[] staticLanguages) {
		if (staticLanguages == null || staticLanguages.length< 1) return null;
		LineVariant[] languages = new LineVariant[staticLanguages.length];

		for (int i=0; i<staticLanguages.length; i++) {
			String[] languagesFromSeveralCities = staticLanguages[i].split("#");  // [0] es [1] Español
			LineVariant lineVariant = createLanguage(languagesFromSeveralCities[0], languagesFromSeveralCities[1]);
			languages[i] = lineVariant;
		}
		return languages;
	}

}
