/*
 * Provides CoordinateMaster objects for injection by invoking AppModule.provideCoordinateMaster
 * with the current Application. create() and the constructor only store the module and the
 * Application provider. The real work happens when get() runs.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.utils.CoordinateMaster;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCoordinateMasterFactory implements Factory<CoordinateMaster> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideCoordinateMasterFactory(AppModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CoordinateMaster get() {
    return provideCoordinateMaster(module, applicationProvider.get());
  }

  public static AppModule_ProvideCoordinateMasterFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideCoordinateMasterFactory(module, applicationProvider);
  }

  public static CoordinateMaster provideCoordinateMaster(AppModule module, Application application) {
    // Fails fast with NullPointerException if provideCoordinateMaster returns null, so a null
    // CoordinateMaster never reaches an injected class through this path.
    return Preconditions.checkNotNullFromProvides(module.provideCoordinateMaster(application));
  }
}
