/*
 * Contributes an injector for BusinessOverviewActivity. Through @Binds and @IntoMap, the nested
 * subcomponent's factory goes into the map of AndroidInjector factories under the activity's
 * class.
 */
package com.privozo.open.di;

import com.privozo.open.activity.business.BusinessOverviewActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
  subcomponents =
      ActivityModule_ContributesBusinessOverviewActivity$app_release.BusinessOverviewActivitySubcomponent.class
)
public abstract class ActivityModule_ContributesBusinessOverviewActivity$app_release {
  /**
   * The constructor is private because the module holds only abstract declarations and is never
   * instantiated.
   */
  private ActivityModule_ContributesBusinessOverviewActivity$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(BusinessOverviewActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      BusinessOverviewActivitySubcomponent.Factory builder);

  /**
   * The subcomponent lists no modules of its own, so it injects the activity using bindings
   * inherited from its parent component.
   */
  @Subcomponent
  public interface BusinessOverviewActivitySubcomponent extends AndroidInjector<BusinessOverviewActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<BusinessOverviewActivity> {}
  }
}
