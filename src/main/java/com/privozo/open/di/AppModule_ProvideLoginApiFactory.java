/*
 * Exposes AppModule.provideLoginApi as a Dagger Factory for UserApi. The module and an Application
 * provider are stored once. Each get() asks the provider for the Application and calls the module
 * method again.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.repository.network.Login.UserApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts AppModule.provideLoginApi to a Factory, passing the Application from its provider on each get().
 */
public final class AppModule_ProvideLoginApiFactory implements Factory<UserApi> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideLoginApiFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public UserApi get() {
    return provideLoginApi(module, applicationProvider.get());
  }

  public static AppModule_ProvideLoginApiFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideLoginApiFactory(module, applicationProvider);
  }

  public static UserApi provideLoginApi(AppModule module, Application application) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so the
    // failure shows up here.
    return Preconditions.checkNotNullFromProvides(module.provideLoginApi(application));
  }
}
