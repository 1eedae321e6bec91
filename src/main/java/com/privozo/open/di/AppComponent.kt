/*
 * Declares the singleton Dagger graph built from four modules; the Application is handed in
 * through the builder before build().
 */
package com.privozo.open.di

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import javax.inject.Singleton

/**
 * The application's object graph; DaggerAppComponent is its checked-in implementation.
 */
@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class, ActivityModule::class, ViewModelModule::class])
interface AppComponent : AndroidInjector<DaggerApplication> {

    @Component.Builder
    interface Builder {
        /**
         * Binding the Application as an instance lets any module method take it as a parameter.
         */
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }

    /**
     * Fills the injectable fields of the given application.
     */
    override fun inject(instance: DaggerApplication)
}
