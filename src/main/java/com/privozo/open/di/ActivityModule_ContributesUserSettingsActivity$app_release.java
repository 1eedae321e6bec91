/*
 * Makes UserSettingsActivity injectable through dagger.android. It declares the activity's
 * subcomponent and binds that subcomponent's factory into the map keyed by activity class.
 */
package com.privozo.open.di;

import com.privozo.open.activity.profile.UserSettingsActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
  subcomponents =
      ActivityModule_ContributesUserSettingsActivity$app_release.UserSettingsActivitySubcomponent.class
)
public abstract class ActivityModule_ContributesUserSettingsActivity$app_release {
  private ActivityModule_ContributesUserSettingsActivity$app_release() {}

  /**
   * Because the entry is keyed by UserSettingsActivity.class, it matches only that exact class,
   * and a subclass would need its own entry.
   */
  @Binds
  @IntoMap
  @ClassKey(UserSettingsActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      UserSettingsActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface UserSettingsActivitySubcomponent extends AndroidInjector<UserSettingsActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<UserSettingsActivity> {}
  }
}
