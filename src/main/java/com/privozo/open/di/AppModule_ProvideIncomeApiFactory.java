/*
 * Serves IncomeExpenseApi through the Factory interface by delegating to
 * AppModule.provideIncomeApi. The Application argument is resolved from its provider at each
 * get(), not at construction.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.repository.network.incomes.IncomeExpenseApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideIncomeApiFactory implements Factory<IncomeExpenseApi> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideIncomeApiFactory(AppModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public IncomeExpenseApi get() {
    return provideIncomeApi(module, applicationProvider.get());
  }

  public static AppModule_ProvideIncomeApiFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideIncomeApiFactory(module, applicationProvider);
  }

  public static IncomeExpenseApi provideIncomeApi(AppModule module, Application application) {
    // A null from the module method becomes a NullPointerException here, rather than a later
    // failure where the API is used.
    return Preconditions.checkNotNullFromProvides(module.provideIncomeApi(application));
  }
}
