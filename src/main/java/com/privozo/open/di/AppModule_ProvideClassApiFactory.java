/*
 * Supplies ClassApi instances by calling AppModule.provideClassApi with the Application taken from
 * a provider. get() goes through the static provideClassApi. Callers can also use that static
 * method directly, passing an explicit module and Application.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.repository.resources.ClassApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideClassApiFactory implements Factory<ClassApi> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideClassApiFactory(AppModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ClassApi get() {
    return provideClassApi(module, applicationProvider.get());
  }

  public static AppModule_ProvideClassApiFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideClassApiFactory(module, applicationProvider);
  }

  public static ClassApi provideClassApi(AppModule module, Application application) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, because
    // this binding is not marked nullable.
    return Preconditions.checkNotNullFromProvides(module.provideClassApi(application));
  }
}
