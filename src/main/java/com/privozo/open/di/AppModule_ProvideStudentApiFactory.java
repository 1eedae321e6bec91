/*
 * Exposes AppModule.provideStudentApi as a Dagger Factory for StudentsApi. It stores the module
 * and an Application provider. Each get() pulls the Application from the provider and invokes the
 * module method again.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.repository.Student.StudentsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts AppModule.provideStudentApi to a Factory, passing the Application from its provider on each get().
 */
public final class AppModule_ProvideStudentApiFactory implements Factory<StudentsApi> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideStudentApiFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public StudentsApi get() {
    return provideStudentApi(module, applicationProvider.get());
  }

  public static AppModule_ProvideStudentApiFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideStudentApiFactory(module, applicationProvider);
  }

  public static StudentsApi provideStudentApi(AppModule module, Application application) {
    // If the module method returns null, checkNotNullFromProvides throws NullPointerException
    // right here.
    return Preconditions.checkNotNullFromProvides(module.provideStudentApi(application));
  }
}
