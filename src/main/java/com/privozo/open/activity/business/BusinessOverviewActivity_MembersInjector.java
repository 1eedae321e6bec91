/*
 * Sets three fields on a BusinessOverviewActivity from Dagger providers: rxPreferences,
 * coordinateMaster and viewModelFactory. injectMembers first hands the inherited preferences field
 * to BaseActivity_MembersInjector, then calls its own two static setters, so the base-class state
 * is filled before the subclass fields. The setters write the fields directly, so those fields
 * cannot be private.
 */
package com.privozo.open.activity.business;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.activity.BaseActivity_MembersInjector;
import com.privozo.open.factory.AppViewModelFactory;
import com.privozo.open.utils.CoordinateMaster;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BusinessOverviewActivity_MembersInjector implements MembersInjector<BusinessOverviewActivity> {
  private final Provider<RxSharedPreferences> rxPreferencesProvider;

  private final Provider<CoordinateMaster> coordinateMasterProvider;

  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public BusinessOverviewActivity_MembersInjector(
      Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<CoordinateMaster> coordinateMasterProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.rxPreferencesProvider = rxPreferencesProvider;
    this.coordinateMasterProvider = coordinateMasterProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BusinessOverviewActivity> create(
      Provider<RxSharedPreferences> rxPreferencesProvider,
      Provider<CoordinateMaster> coordinateMasterProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new BusinessOverviewActivity_MembersInjector(rxPreferencesProvider, coordinateMasterProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BusinessOverviewActivity instance) {
    // Reuses the base injector's setter instead of writing the field here, which keeps that
    // assignment in one place for every activity injector.
    BaseActivity_MembersInjector.injectRxPreferences(instance, rxPreferencesProvider.get());
    injectCoordinateMaster(instance, coordinateMasterProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Assigns whatever it receives as is, null included; no check is made before the write.
   */
  public static void injectCoordinateMaster(BusinessOverviewActivity instance,
      CoordinateMaster coordinateMaster) {
    instance.coordinateMaster = coordinateMaster;
  }

  /**
   * Static and public, so the factory can be set without constructing this injector.
   */
  public static void injectViewModelFactory(BusinessOverviewActivity instance,
      AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
