/*
 * Adds LoginActivity to the class-keyed map of injector factories by binding its subcomponent's
 * factory, so the activity can be injected through dagger.android.
 */
package com.privozo.open.di;

import com.privozo.open.activity.login.LoginActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
  subcomponents =
      ActivityModule_ContributesLoginActivity$app_release.LoginActivitySubcomponent.class
)
public abstract class ActivityModule_ContributesLoginActivity$app_release {
  private ActivityModule_ContributesLoginActivity$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(LoginActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LoginActivitySubcomponent.Factory builder);

  /**
   * AndroidInjector<LoginActivity> supplies the inject method. The inner Factory creates a
   * subcomponent for the activity instance being injected.
   */
  @Subcomponent
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<LoginActivity> {}
  }
}
