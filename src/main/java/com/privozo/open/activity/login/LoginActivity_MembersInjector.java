/*
 * Injects a LoginActivity's rxPreferences and viewModelFactory fields from two providers.
 * injectMembers sets the inherited preferences field through BaseActivity_MembersInjector first,
 * then the view-model factory, and resolves each provider once per call.
 */
package com.privozo.open.activity.login;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.activity.BaseActivity_MembersInjector;
import com.privozo.open.factory.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<RxSharedPreferences> rxPreferencesProvider;

  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public LoginActivity_MembersInjector(Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.rxPreferencesProvider = rxPreferencesProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new LoginActivity_MembersInjector(rxPreferencesProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // The base field goes first, the same base-then-subclass order used by the other activity
    // injectors.
    BaseActivity_MembersInjector.injectRxPreferences(instance, rxPreferencesProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Public and static, so the field can be set from an already obtained factory without building
   * this injector.
   */
  public static void injectViewModelFactory(LoginActivity instance,
      AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
