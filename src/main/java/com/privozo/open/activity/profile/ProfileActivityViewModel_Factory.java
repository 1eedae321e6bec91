/*
 * Creates ProfileActivityViewModel objects on demand for dependency injection. get() draws one
 * StudentsApi and one UserApi from the stored providers and passes them to newInstance, which only
 * calls the view-model constructor. Every get() asks both providers again and nothing is cached
 * here. Whether two view models share an API object is therefore decided by how those providers
 * are scoped.
 */
package com.privozo.open.activity.profile;

import com.privozo.open.repository.Student.StudentsApi;
import com.privozo.open.repository.network.Login.UserApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileActivityViewModel_Factory implements Factory<ProfileActivityViewModel> {
  private final Provider<StudentsApi> studentsApiProvider;

  private final Provider<UserApi> userApiProvider;

  public ProfileActivityViewModel_Factory(Provider<StudentsApi> studentsApiProvider,
      Provider<UserApi> userApiProvider) {
    this.studentsApiProvider = studentsApiProvider;
    this.userApiProvider = userApiProvider;
  }

  @Override
  public ProfileActivityViewModel get() {
    return newInstance(studentsApiProvider.get(), userApiProvider.get());
  }

  public static ProfileActivityViewModel_Factory create(Provider<StudentsApi> studentsApiProvider,
      Provider<UserApi> userApiProvider) {
    return new ProfileActivityViewModel_Factory(studentsApiProvider, userApiProvider);
  }

  /** Proxies {@link ProfileActivityViewModel#ProfileActivityViewModel} */
  public static ProfileActivityViewModel newInstance(
      StudentsApi studentsApi, UserApi userApi) {
    return new ProfileActivityViewModel(studentsApi, userApi);
  }
}
