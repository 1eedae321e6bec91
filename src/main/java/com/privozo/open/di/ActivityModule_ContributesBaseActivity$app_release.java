/*
 * Registers how a BaseActivity gets injected: a subcomponent is declared, and its factory is bound
 * into a class-keyed map of AndroidInjector factories.
 */
package com.privozo.open.di;

import com.privozo.open.activity.BaseActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
  subcomponents =
      ActivityModule_ContributesBaseActivity$app_release.BaseActivitySubcomponent.class
)
public abstract class ActivityModule_ContributesBaseActivity$app_release {
  private ActivityModule_ContributesBaseActivity$app_release() {}

  /**
   * The map key is BaseActivity.class, so dagger.android finds this factory only when an object of
   * exactly that class asks to be injected.
   */
  @Binds
  @IntoMap
  @ClassKey(BaseActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      BaseActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface BaseActivitySubcomponent extends AndroidInjector<BaseActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<BaseActivity> {}
  }
}
