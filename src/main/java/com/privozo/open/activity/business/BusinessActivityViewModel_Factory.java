/*
 * Builds BusinessActivityViewModel objects for Dagger from four providers: the class, user and
 * business APIs plus RxSharedPreferences. create() only wraps the providers, and get() resolves
 * each one in constructor-argument order and hands the results to newInstance, the single place
 * that calls the view-model constructor.
 */
package com.privozo.open.activity.business;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.repository.network.Login.UserApi;
import com.privozo.open.repository.network.business.BusinessApi;
import com.privozo.open.repository.resources.ClassApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BusinessActivityViewModel_Factory implements Factory<BusinessActivityViewModel> {
  private final Provider<ClassApi> classApiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<BusinessApi> businessApiProvider;

  private final Provider<RxSharedPreferences> rxpProvider;

  public BusinessActivityViewModel_Factory(Provider<ClassApi> classApiProvider,
      Provider<UserApi> userApiProvider, Provider<BusinessApi> businessApiProvider,
      Provider<RxSharedPreferences> rxpProvider) {
    this.classApiProvider = classApiProvider;
    this.userApiProvider = userApiProvider;
    this.businessApiProvider = businessApiProvider;
    this.rxpProvider = rxpProvider;
  }

  @Override
  public BusinessActivityViewModel get() {
    // Every get() asks all four providers again and returns a new view model, since this factory
    // caches nothing; the argument order must match newInstance's parameter list.
    return newInstance(classApiProvider.get(), userApiProvider.get(), businessApiProvider.get(), rxpProvider.get());
  }

  public static BusinessActivityViewModel_Factory create(Provider<ClassApi> classApiProvider,
      Provider<UserApi> userApiProvider, Provider<BusinessApi> businessApiProvider,
      Provider<RxSharedPreferences> rxpProvider) {
    return new BusinessActivityViewModel_Factory(classApiProvider, userApiProvider, businessApiProvider, rxpProvider);
  }

  /**
   * Lets a caller that already holds the four dependencies build the view model without any
   * Provider.
   */
  public static BusinessActivityViewModel newInstance(ClassApi classApi, UserApi userApi,
      BusinessApi businessApi, RxSharedPreferences rxp) {
    return new BusinessActivityViewModel(classApi, userApi, businessApi, rxp);
  }
}
