/*
 * Chooses the app's interface locale and applies it to an activity's resources. switchLanguage
 * first records the device locale once through initDefaultLanguage, then reads the stored
 * LANGUAGE_SELECTED index. Index 0 follows the recorded device locale through
 * resolveDefaultLocale, and indexes 1 to 19 pick a fixed locale. The resource Configuration is
 * updated only when the locale differs, so already-built views keep their old text; restartApp
 * starts the given activity as the root of a new task so that screens are rebuilt.
 */
package com.elmeza.cleaner.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleHelper {

    /**
     * This runs only while IS_FIRST_SET_LANGUAGE is still true, which is its default, and it
     * stores "language_country", for example "fr_CA". Because the flag then turns false, a later
     * change to the device locale never reaches LANGUAGE_DEFAULT.
     */
    private static void initDefaultLanguage(Activity activity) {
        if (AppUtils.getPreferences(activity, AppConstants.IS_FIRST_SET_LANGUAGE, true)) {
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            String current = language + "_" + country;
            AppUtils.setPreferences(activity, AppConstants.LANGUAGE_DEFAULT, current);
            AppUtils.setPreferences(activity, AppConstants.IS_FIRST_SET_LANGUAGE, false);
        }
    }

    /**
     * Maps the saved device locale to a supported one. A listed language gives a language-only
     * Locale, so "de_AT" becomes de. Chinese maps HK and TW to zh_TW and any other region to
     * zh_CN, and pt_BR stays pt_BR. Everything else returns Locale.getDefault().
     */
    private static Locale resolveDefaultLocale(Activity activity) {
        // "in" is the language code Java's Locale reports for Indonesian.
        List<String> languageList = new ArrayList<>(Arrays.asList("en", "ar", "de", "el", "es", "fr", "in", "it", "ja", "ko", "pl", "ru", "th", "tr", "uk", "vi"));
        Locale defaultLocale = Locale.getDefault();
        // When nothing is stored, "en" is used, which is in the list, so the result is
        // Locale("en").
        String current = AppUtils.getPreferences(activity, AppConstants.LANGUAGE_DEFAULT, "en");
        if (current != null && current.length() > 0) {
            String[] curlanguage = current.split("_");
            if (curlanguage[0] != null && curlanguage[0].length() > 0) {
                for (int i = 0; i < languageList.size(); i++) {
                    if (curlanguage[0].equals(languageList.get(i))) {
                        return new Locale(curlanguage[0]);
                    }
                }
                // This is reached only for a language not in the list. For example, "zh_HK" gives
                // zh_TW, "zh_SG" gives zh_CN, and "pt_PT" matches neither branch and falls
                // through.
                if (curlanguage[1] != null && curlanguage[1].length() > 0) {
                    if (curlanguage[0].equals("zh")) {
                        String cn = "CN";
                        if (curlanguage[1].equals("HK") || curlanguage[1].equals("TW")) {
                            cn = "TW";
                        }
                        return new Locale(curlanguage[0], cn);
                    } else if (curlanguage[0].equals("pt") && curlanguage[1].equals("BR")) {
                        return new Locale(curlanguage[0], curlanguage[1]);
                    }
                }
            }
        }
        return defaultLocale;
    }

    /**
     * This reads the resources' current locale, so it reflects switchLanguage once that has run.
     * It returns only the language, so both Chinese choices give "zh".
     */
    public static String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static void switchLanguage(Activity activity) {
        initDefaultLanguage(activity);
        try {
            Resources resources = activity.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Locale locale = Locale.getDefault();
            // With nothing stored, the index is 0. Each case number is the stored value itself, so
            // renumbering the cases would change the language for users who already chose one.
            // Values outside 0 to 19 keep Locale.getDefault().
            switch (AppUtils.getPreferences(activity, AppConstants.LANGUAGE_SELECTED, 0)) {
                case 0:
                    locale = resolveDefaultLocale(activity);
                    Log.e("locale", "getDefaultLanguage=" + locale);
                    break;
                case 1:
                    locale = Locale.ENGLISH;
                    break;
                case 2:
                    locale = new Locale("ar");
                    break;
                case 3:
                    // Unlike most cases, this one carries a country, de_DE, so it is not equal to
                    // a plain "de" locale.
                    locale = Locale.GERMANY;
                    break;
                case 4:
                    locale = new Locale("el");
                    break;
                case 5:
                    locale = new Locale("es");
                    break;
                case 6:
                    locale = Locale.FRENCH;
                    break;
                case 7:
                    locale = new Locale("in");
                    break;
                case 8:
                    locale = Locale.ITALIAN;
                    break;
                case 9:
                    locale = Locale.JAPANESE;
                    break;
                case 10:
                    locale = Locale.KOREAN;
                    break;
                case 11:
                    locale = new Locale("pl");
                    break;
                case 12:
                    locale = new Locale("pt", "BR");
                    break;
                case 13:
                    locale = new Locale("ru");
                    break;
                case 14:
                    locale = new Locale("th");
                    break;
                case 15:
                    locale = new Locale("tr");
                    break;
                case 16:
                    locale = new Locale("uk");
                    break;
                case 17:
                    locale = new Locale("vi");
                    break;
                case 18:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 19:
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
                default:
                    break;
            }
            // Comparing first skips updateConfiguration when the resources already use the chosen
            // locale.
            if (!configuration.locale.equals(locale)) {
                configuration.locale = locale;
                resources.updateConfiguration(configuration, displayMetrics);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restartApp(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // NEW_TASK together with CLEAR_TASK removes every activity in the existing task and starts
        // cls as the new root, so every screen is created again under the current locale.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
