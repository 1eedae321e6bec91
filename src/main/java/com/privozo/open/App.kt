/*
 * Application class that applies a saved language when its base context is attached, then builds
 * the Dagger graph and injects itself on creation. The companion exposes the running instance and
 * holds unlock codes: report names mapped to codes, plus a separate list of master passes. Every
 * code check uppercases its input first.
 */
package com.privozo.open

import android.app.Application
import android.content.Context
import com.privozo.open.di.DaggerAppComponent
import com.privozo.open.utils.LocaleHelper
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication

class App : DaggerApplication() {

    override fun onCreate() {
        super.onCreate()

        // Until this runs, the companion's application and context stay null.
        application = this

        //Initialize Dagger
        initializeDagger()
    }

    /**
     * Each call builds a new component, distinct from the one applicationInjector returns.
     */
    private fun initializeDagger() {
        //Instantiates and adds graph components
        DaggerAppComponent.builder()
            .application(this)
            .build()
            .inject(this)
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return DaggerAppComponent.builder().application(this).build()
    }

    //Applies the saved language to the base context
    override fun attachBaseContext(base: Context) {
        // Without a saved language the base context is attached as it is.
        super.attachBaseContext(LocaleHelper.getLanguage(base)?.let {
            LocaleHelper.onAttach(base, it)
        } ?: base)
    }

    companion object {

        //Feature
        const val FEATURE_ROOMS = "open feature rooms"

        //Codes for Reports
        private const val CODE_RECENT_STUDENTS = "RS205"
        private const val CODE_LOST_STUDENTS = "LS911"
        private const val CODE_WHO_BPUGHT = "WB324"
        /**
         * featureCodeIsValid keeps only the entry whose key equals the feature name, so an unknown
         * name gives false, while a lowercase code still matches its uppercase value.
         */
        private const val CODE_FEATURE_ROOMS = "OR007"

        //Master Pass
        const val MASTER_PASS = "openmaster"
        /**
         * Input is uppercased before lookup, so an entry matches only if it is itself uppercase.
         */
        private val masterPasses = arrayOf(
                "OPENMASTER",
                "JIVAMASTER",
                "HALVORSEN"
        )

        //Backup Activated
        const val BACKUP_ACTIVATED = "back up activated"

        //Report code
        val reportCodes = hashMapOf(
                Pair(
                        "Recently active students",
                        CODE_RECENT_STUDENTS),
                Pair(
                        "Recently lost students",
                        CODE_LOST_STUDENTS),
                Pair(
                        "Who bought this ticket?",
                        CODE_WHO_BPUGHT),
                Pair(
                        FEATURE_ROOMS,
                        CODE_FEATURE_ROOMS)
        )

        //Checks whether a code unlocks the given feature
        val featureCodeIsValid = { featureName: String, code: String ->
            reportCodes.filterKeys { it == featureName }.values.contains(code.toUpperCase())
        }


        /**
         * MASTER_PASS passes this check because its uppercase form is in masterPasses.
         */
        fun isValidMasterPass(code: String) :Boolean{
            return masterPasses.contains(code.toUpperCase())
        }

        fun hasMasterAccess(userReportCodes: List<String>) : Boolean{
            // Returns at the first master pass found; an empty list gives false.
            userReportCodes.forEach {
                if (masterPasses.contains(it.toUpperCase())){
                    return true
                }
            }
            return false
        }

        //Holds instance of application
        var application: Application? = null
            /**
             * Assigned only by this class, in onCreate.
             */
            private set


        /**
         * Still null while attachBaseContext runs, because that happens before onCreate.
         */
        val context: Context?
            get() = application?.applicationContext


    }

}
