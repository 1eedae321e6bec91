/*
 * Turns AppModule.provideRxPreferences into a Dagger Factory for RxSharedPreferences. The module
 * and an Application provider are held from construction. Each get() resolves the Application and
 * calls the module method again.
 */
package com.privozo.open.di;

import android.app.Application;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts AppModule.provideRxPreferences to a Factory, passing the Application from its provider on each get().
 */
public final class AppModule_ProvideRxPreferencesFactory implements Factory<RxSharedPreferences> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideRxPreferencesFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public RxSharedPreferences get() {
    return provideRxPreferences(module, applicationProvider.get());
  }

  public static AppModule_ProvideRxPreferencesFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideRxPreferencesFactory(module, applicationProvider);
  }

  public static RxSharedPreferences provideRxPreferences(AppModule module, Application application) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null, so
    // a missing preferences object fails at creation time.
    return Preconditions.checkNotNullFromProvides(module.provideRxPreferences(application));
  }
}
