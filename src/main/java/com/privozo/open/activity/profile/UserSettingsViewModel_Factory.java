/*
 * Produces UserSettingsViewModel instances from four dependencies: a StudentsApi, a BusinessApi, a
 * UserApi and RxSharedPreferences. create() captures four providers. get() calls each provider
 * once and passes the results to newInstance, which forwards them unchanged to the view-model
 * constructor. newInstance can also be called directly when the four objects are already at hand,
 * bypassing the providers.
 */
package com.privozo.open.activity.profile;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.repository.Student.StudentsApi;
import com.privozo.open.repository.network.Login.UserApi;
import com.privozo.open.repository.network.business.BusinessApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserSettingsViewModel_Factory implements Factory<UserSettingsViewModel> {
  private final Provider<StudentsApi> studentsApiProvider;

  private final Provider<BusinessApi> businessApiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<RxSharedPreferences> rxpProvider;

  public UserSettingsViewModel_Factory(Provider<StudentsApi> studentsApiProvider,
      Provider<BusinessApi> businessApiProvider, Provider<UserApi> userApiProvider,
      Provider<RxSharedPreferences> rxpProvider) {
    this.studentsApiProvider = studentsApiProvider;
    this.businessApiProvider = businessApiProvider;
    this.userApiProvider = userApiProvider;
    this.rxpProvider = rxpProvider;
  }

  @Override
  public UserSettingsViewModel get() {
    // Providers are read left to right in the constructor's parameter order, so any side effects
    // of their get() calls happen in that order.
    return newInstance(
        studentsApiProvider.get(), businessApiProvider.get(), userApiProvider.get(), rxpProvider.get());
  }

  public static UserSettingsViewModel_Factory create(Provider<StudentsApi> studentsApiProvider,
      Provider<BusinessApi> businessApiProvider, Provider<UserApi> userApiProvider,
      Provider<RxSharedPreferences> rxpProvider) {
    return new UserSettingsViewModel_Factory(
        studentsApiProvider, businessApiProvider, userApiProvider, rxpProvider);
  }

  /** Proxies {@link UserSettingsViewModel#UserSettingsViewModel} */
  public static UserSettingsViewModel newInstance(StudentsApi studentsApi,
      BusinessApi businessApi, UserApi userApi, RxSharedPreferences rxp) {
    return new UserSettingsViewModel(studentsApi, businessApi, userApi, rxp);
  }
}
