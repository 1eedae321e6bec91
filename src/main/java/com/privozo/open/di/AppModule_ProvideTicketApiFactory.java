/*
 * Wraps AppModule.provideTicketApi in a Dagger Factory for TicketApi. The module and an
 * Application provider are kept once. Each get() obtains the Application and calls the module
 * method afresh.
 */
package com.privozo.open.di;

import android.app.Application;

import com.privozo.open.repository.resources.TicketApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts AppModule.provideTicketApi to a Factory, passing the Application from its provider on each get().
 */
public final class AppModule_ProvideTicketApiFactory implements Factory<TicketApi> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideTicketApiFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TicketApi get() {
    return provideTicketApi(module, applicationProvider.get());
  }

  public static AppModule_ProvideTicketApiFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideTicketApiFactory(module, applicationProvider);
  }

  public static TicketApi provideTicketApi(AppModule module, Application application) {
    // checkNotNullFromProvides throws NullPointerException on a null from the module method,
    // failing at creation.
    return Preconditions.checkNotNullFromProvides(module.provideTicketApi(application));
  }
}
