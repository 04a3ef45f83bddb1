/*
 * Points the context's resources at a locale built from a language code, so later resource lookups
 * use it; a null or empty code changes nothing.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageHelper {

    public static void setLanguage(Context context, String languageCode) {
        if (languageCode == null || languageCode.isEmpty()) return;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = new Locale(languageCode);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
