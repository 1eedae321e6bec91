/*
 * Completes injection of a CalendarActivity by writing fields rather than passing constructor
 * arguments. injectMembers sets the preferences inherited from the base activity, then the
 * activity's own viewModelFactory, taking both from the providers handed to create().
 * injectViewModelFactory writes only the factory, from a value the caller supplies. Code in the
 * activity that reads viewModelFactory has to run after injection.
 */
package com.privozo.open.activity.schedule;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.activity.BaseActivity_MembersInjector;
import com.privozo.open.factory.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CalendarActivity_MembersInjector implements MembersInjector<CalendarActivity> {
  private final Provider<RxSharedPreferences> rxPreferencesProvider;

  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public CalendarActivity_MembersInjector(
      Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.rxPreferencesProvider = rxPreferencesProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<CalendarActivity> create(
      Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new CalendarActivity_MembersInjector(rxPreferencesProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(CalendarActivity instance) {
    BaseActivity_MembersInjector.injectRxPreferences(instance, rxPreferencesProvider.get());
    // The same provider is asked again on each injection, so the lifetime of the factory object is
    // set by the provider's scope.
    instance.viewModelFactory = viewModelFactoryProvider.get();
  }

  public static void injectViewModelFactory(
      CalendarActivity instance, AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
