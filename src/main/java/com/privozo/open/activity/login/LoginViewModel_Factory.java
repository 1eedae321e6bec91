/*
 * Creates a LoginViewModel from a UserApi provider and an RxSharedPreferences provider. get()
 * resolves both providers and passes the results to newInstance, the one place the constructor is
 * called.
 */
package com.privozo.open.activity.login;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.repository.network.Login.UserApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<RxSharedPreferences> rxpProvider;

  public LoginViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<RxSharedPreferences> rxpProvider) {
    this.userApiProvider = userApiProvider;
    this.rxpProvider = rxpProvider;
  }

  @Override
  public LoginViewModel get() {
    // Both providers are queried on every call, so each get() yields a new view model.
    return newInstance(userApiProvider.get(), rxpProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<RxSharedPreferences> rxpProvider) {
    return new LoginViewModel_Factory(userApiProvider, rxpProvider);
  }

  public static LoginViewModel newInstance(UserApi userApi, RxSharedPreferences rxp) {
    return new LoginViewModel(userApi, rxp);
  }
}
