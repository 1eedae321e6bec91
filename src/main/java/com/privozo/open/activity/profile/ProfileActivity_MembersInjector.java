/*
 * Injects the fields of an already constructed ProfileActivity. injectMembers first writes the
 * inherited RxSharedPreferences through the base-activity injector, then sets the
 * AppViewModelFactory field. The static injectViewModelFactory performs only that second write,
 * using a value the caller supplies.
 */
package com.privozo.open.activity.profile;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.activity.BaseActivity_MembersInjector;
import com.privozo.open.factory.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileActivity_MembersInjector implements MembersInjector<ProfileActivity> {
  private final Provider<RxSharedPreferences> rxPreferencesProvider;

  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public ProfileActivity_MembersInjector(
      Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.rxPreferencesProvider = rxPreferencesProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ProfileActivity> create(
      Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new ProfileActivity_MembersInjector(rxPreferencesProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ProfileActivity instance) {
    // The inherited preferences field is set by delegating to BaseActivity_MembersInjector rather
    // than being written here.
    BaseActivity_MembersInjector.injectRxPreferences(instance, rxPreferencesProvider.get());
    instance.viewModelFactory = viewModelFactoryProvider.get();
  }

  public static void injectViewModelFactory(
      ProfileActivity instance, AppViewModelFactory viewModelFactory) {
    // This is a plain field assignment, so viewModelFactory cannot be private in ProfileActivity.
    instance.viewModelFactory = viewModelFactory;
  }
}
