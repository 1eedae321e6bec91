/*
 * Builds CalendarViewModel objects from a ClassApi, a ClassTypeApi and a BusinessApi. The
 * constructor or create() stores the three providers. Each get() resolves all three and passes
 * them through newInstance to the view-model constructor. Nothing is cached, so two get() calls
 * yield two distinct view models.
 */
package com.privozo.open.activity.schedule;

import com.privozo.open.repository.network.business.BusinessApi;
import com.privozo.open.repository.resources.ClassApi;
import com.privozo.open.repository.resources.ClassTypeApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarViewModel_Factory implements Factory<CalendarViewModel> {
  private final Provider<ClassApi> classApiProvider;

  private final Provider<ClassTypeApi> classTypeApiProvider;

  private final Provider<BusinessApi> businessApiProvider;

  public CalendarViewModel_Factory(Provider<ClassApi> classApiProvider,
      Provider<ClassTypeApi> classTypeApiProvider,
      Provider<BusinessApi> businessApiProvider) {
    this.classApiProvider = classApiProvider;
    this.classTypeApiProvider = classTypeApiProvider;
    this.businessApiProvider = businessApiProvider;
  }

  @Override
  public CalendarViewModel get() {
    return newInstance(
        classApiProvider.get(), classTypeApiProvider.get(), businessApiProvider.get());
  }

  public static CalendarViewModel_Factory create(Provider<ClassApi> classApiProvider,
      Provider<ClassTypeApi> classTypeApiProvider,
      Provider<BusinessApi> businessApiProvider) {
    return new CalendarViewModel_Factory(classApiProvider, classTypeApiProvider, businessApiProvider);
  }

  /** Proxies {@link CalendarViewModel#CalendarViewModel} */
  public static CalendarViewModel newInstance(
      ClassApi classApi, ClassTypeApi classTypeApi, BusinessApi businessApi) {
    // newInstance needs no providers, so callers that already hold the three APIs can construct
    // the view model directly with the same argument order.
    return new CalendarViewModel(classApi, classTypeApi, businessApi);
  }
}
