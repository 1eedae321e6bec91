/*
 * Supplies field values to a UserSettingsActivity once the instance exists. Both values come from
 * providers captured at construction. injectMembers sets the base-class preferences through
 * BaseActivity_MembersInjector, then assigns viewModelFactory. Each call to injectMembers fetches
 * fresh values from the providers, so injecting twice may replace objects the activity already
 * holds.
 */
package com.privozo.open.activity.profile;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.activity.BaseActivity_MembersInjector;
import com.privozo.open.factory.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserSettingsActivity_MembersInjector implements MembersInjector<UserSettingsActivity> {
  private final Provider<RxSharedPreferences> rxPreferencesProvider;

  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public UserSettingsActivity_MembersInjector(
      Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.rxPreferencesProvider = rxPreferencesProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<UserSettingsActivity> create(
      Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new UserSettingsActivity_MembersInjector(rxPreferencesProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(UserSettingsActivity instance) {
    // The preferences object comes from the provider's get() at this moment, not from a value this
    // injector has cached.
    BaseActivity_MembersInjector.injectRxPreferences(instance, rxPreferencesProvider.get());
    instance.viewModelFactory = viewModelFactoryProvider.get();
  }

  public static void injectViewModelFactory(
      UserSettingsActivity instance, AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
