/*
 * Bridges AppModule.provideClassTypeApi to the Factory interface. The module instance is held, the
 * Application is fetched on each get(), and the result is checked for null before it is returned.
 * No result is kept, so each get() returns whatever the module method produces on that call.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.repository.resources.ClassTypeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideClassTypeApiFactory implements Factory<ClassTypeApi> {
  /**
   * The module object is held directly, not through a provider, because the method it supplies is
   * an instance method.
   */
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideClassTypeApiFactory(AppModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ClassTypeApi get() {
    return provideClassTypeApi(module, applicationProvider.get());
  }

  public static AppModule_ProvideClassTypeApiFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideClassTypeApiFactory(module, applicationProvider);
  }

  public static ClassTypeApi provideClassTypeApi(AppModule module, Application application) {
    return Preconditions.checkNotNullFromProvides(module.provideClassTypeApi(application));
  }
}
