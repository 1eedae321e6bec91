/*
 * Turns AppModule.provideBusinessApi into a Factory of BusinessApi. Each get() reads the
 * Application from its provider and calls the module method again. This class itself caches
 * nothing between calls.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.repository.network.business.BusinessApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBusinessApiFactory implements Factory<BusinessApi> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideBusinessApiFactory(AppModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BusinessApi get() {
    return provideBusinessApi(module, applicationProvider.get());
  }

  public static AppModule_ProvideBusinessApiFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideBusinessApiFactory(module, applicationProvider);
  }

  public static BusinessApi provideBusinessApi(AppModule module, Application application) {
    // A null result from the module method is rejected with a NullPointerException instead of
    // being passed on to the class being injected.
    return Preconditions.checkNotNullFromProvides(module.provideBusinessApi(application));
  }
}
