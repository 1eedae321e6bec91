/*
 * Wires injection for ProfileActivity. A subcomponent with no modules is declared, and its factory
 * is placed in the class-keyed AndroidInjector map. Injecting the activity through dagger.android
 * then fills its fields.
 */
package com.privozo.open.di;

import com.privozo.open.activity.profile.ProfileActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
  subcomponents =
      ActivityModule_ContributesProfileActivity$app_release.ProfileActivitySubcomponent.class
)
public abstract class ActivityModule_ContributesProfileActivity$app_release {
  /**
   * The module is never instantiated because all of its members are abstract declarations.
   */
  private ActivityModule_ContributesProfileActivity$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(ProfileActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ProfileActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface ProfileActivitySubcomponent extends AndroidInjector<ProfileActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ProfileActivity> {}
  }
}
