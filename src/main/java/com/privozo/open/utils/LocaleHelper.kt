package com.privozo.open.utils

import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import java.util.Locale

/**
 * Keeps the language the user chose and applies it to the contexts the app attaches.
 */
object LocaleHelper {
    private const val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"

    fun onAttach(context: Context): Context =
        onAttach(context, Locale.getDefault().language)

    /**
     * A saved choice wins over defaultLanguage. Otherwise the default is saved, because setLocale
     * stores whatever language it gets.
     */
    fun onAttach(context: Context, defaultLanguage: String): Context =
        setLocale(context, getLanguage(context) ?: defaultLanguage)

    /**
     * The saved language, or null when none was chosen yet.
     */
    fun getLanguage(context: Context): String? =
        PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, null)

    /**
     * Also changes the process-wide default locale. Only the returned context carries the new
     * configuration, not the one passed in.
     */
    fun setLocale(context: Context, language: String): Context {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply()
        val locale = Locale(language)
        Locale.setDefault(locale)
        // The copy leaves the passed context's own configuration unchanged.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
