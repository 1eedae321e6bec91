/*
 * Sets BaseActivity's rxPreferences field from a Provider of RxSharedPreferences, as a Dagger
 * MembersInjector; the static setter is also called by subclass injectors.
 */
package com.privozo.open.activity;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<RxSharedPreferences> rxPreferencesProvider;

  public BaseActivity_MembersInjector(Provider<RxSharedPreferences> rxPreferencesProvider) {
    this.rxPreferencesProvider = rxPreferencesProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<RxSharedPreferences> rxPreferencesProvider) {
    return new BaseActivity_MembersInjector(rxPreferencesProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A value is requested from the provider on every call, so the provider's scoping decides
    // whether activities share one preferences instance.
    injectRxPreferences(instance, rxPreferencesProvider.get());
  }

  public static void injectRxPreferences(BaseActivity instance,
      RxSharedPreferences rxPreferences) {
    instance.rxPreferences = rxPreferences;
  }
}
