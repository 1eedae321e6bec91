/*
 * Lets the dispatching Android injector find the CalendarActivity injector at runtime by looking
 * up the activity's class, without the activity referring to the subcomponent directly.
 */
package com.privozo.open.di;

import com.privozo.open.activity.schedule.CalendarActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Declares a subcomponent that injects CalendarActivity and registers its factory under that class.
 */
@dagger.Module(
  subcomponents =
      ActivityModule_ContributesCalendarActivity$app_release.CalendarActivitySubcomponent.class
)
public abstract class ActivityModule_ContributesCalendarActivity$app_release {
  private ActivityModule_ContributesCalendarActivity$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(CalendarActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      CalendarActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface CalendarActivitySubcomponent extends AndroidInjector<CalendarActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CalendarActivity> {}
  }
}
