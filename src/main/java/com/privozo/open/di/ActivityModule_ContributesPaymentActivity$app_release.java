/*
 * Binds the PaymentActivity subcomponent's factory into the map of AndroidInjector factories keyed
 * by activity class. This map entry is how the activity's fields get filled at runtime.
 */
package com.privozo.open.di;

import com.privozo.open.activity.payment.PaymentActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
  subcomponents =
      ActivityModule_ContributesPaymentActivity$app_release.PaymentActivitySubcomponent.class
)
public abstract class ActivityModule_ContributesPaymentActivity$app_release {
  private ActivityModule_ContributesPaymentActivity$app_release() {}

  @Binds
  @IntoMap
  @ClassKey(PaymentActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PaymentActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface PaymentActivitySubcomponent extends AndroidInjector<PaymentActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<PaymentActivity> {}
  }
}
