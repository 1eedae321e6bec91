/*
 * Builds the app's object graph with Dagger. builder() takes the Application, and build() creates
 * one AppComponentImpl whose initialize() assembles providers for shared preferences, a
 * CoordinateMaster, the network APIs, six ViewModels and an AppViewModelFactory. Injecting a
 * DaggerApplication installs a DispatchingAndroidInjector whose map ties each of seven activity
 * classes to a subcomponent factory. Each subcomponent holds a reference to the same
 * AppComponentImpl and fills its activity's fields from that component's provider fields. Because
 * of this, activities share the instances that those providers memoize. The subcomponents read the
 * provider fields only when inject runs, and the constructor has finished initialize() by then.
 */
package com.privozo.open.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.privozo.open.activity.BaseActivity;
import com.privozo.open.activity.BaseActivity_MembersInjector;
import com.privozo.open.activity.business.BusinessActivityViewModel;
import com.privozo.open.activity.business.BusinessActivityViewModel_Factory;
import com.privozo.open.activity.business.BusinessOverviewActivity;
import com.privozo.open.activity.business.BusinessOverviewActivity_MembersInjector;
import com.privozo.open.activity.login.LoginActivity;
import com.privozo.open.activity.login.LoginActivity_MembersInjector;
import com.privozo.open.activity.login.LoginViewModel;
import com.privozo.open.activity.login.LoginViewModel_Factory;
import com.privozo.open.activity.payment.PaymentActivity;
import com.privozo.open.activity.payment.PaymentActivityViewModel;
import com.privozo.open.activity.payment.PaymentActivityViewModel_Factory;
import com.privozo.open.activity.payment.PaymentActivity_MembersInjector;
import com.privozo.open.activity.profile.ProfileActivity;
import com.privozo.open.activity.profile.ProfileActivityViewModel;
import com.privozo.open.activity.profile.ProfileActivityViewModel_Factory;
import com.privozo.open.activity.profile.ProfileActivity_MembersInjector;
import com.privozo.open.activity.profile.UserSettingsActivity;
import com.privozo.open.activity.profile.UserSettingsActivity_MembersInjector;
import com.privozo.open.activity.profile.UserSettingsViewModel;
import com.privozo.open.activity.profile.UserSettingsViewModel_Factory;
import com.privozo.open.activity.schedule.CalendarActivity;
import com.privozo.open.activity.schedule.CalendarActivity_MembersInjector;
import com.privozo.open.activity.schedule.CalendarViewModel;
import com.privozo.open.activity.schedule.CalendarViewModel_Factory;
import com.privozo.open.factory.AppViewModelFactory;
import com.privozo.open.factory.AppViewModelFactory_Factory;
import com.privozo.open.repository.Student.StudentsApi;
import com.privozo.open.repository.network.Login.UserApi;
import com.privozo.open.repository.network.business.BusinessApi;
import com.privozo.open.repository.network.payment.PaymentApi;
import com.privozo.open.repository.resources.ClassApi;
import com.privozo.open.repository.resources.ClassTypeApi;
import com.privozo.open.repository.resources.TicketApi;
import com.privozo.open.utils.CoordinateMaster;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * Holds no state of its own. The private constructor leaves builder() as the only way to get an
 * AppComponent, and each build() call yields an independent graph with its own cached instances.
 */
@SuppressWarnings("all")
public final class DaggerAppComponent {
    private DaggerAppComponent() {
    }

    /**
     * Returns a fresh Builder on each call. Two components built this way share no memoized
     * objects: each one creates its own RxSharedPreferences on first request.
     */
    public static AppComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Collects the Application before build(). If application() is called more than once, only the
     * last value is kept.
     */
    private static final class Builder implements AppComponent.Builder {
        private Application application;

        @Override
        public Builder application(Application application) {
            // Preconditions throws NullPointerException on null here, so a missing Application
            // fails at once rather than when a provider first runs. Returning this allows chained
            // calls.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public AppComponent build() {
            // Throws IllegalStateException if application() was never called. Every AppModule
            // factory in initialize() is created from the Application provider.
            Preconditions.checkBuilderRequirement(application, Application.class);
            // The caller does not supply the AppModule; a new one is made on each build and passed
            // with the Application into the root component.
            return new AppComponentImpl(new AppModule(), application);
        }
    }

    /**
     * Factory that the BaseActivity entry of the dispatching map yields. It keeps only the
     * AppComponentImpl, so every subcomponent it creates reads the app-wide providers.
     */
    private static final class BaseActivitySubcomponentFactory implements ActivityModule_ContributesBaseActivity$app_release.BaseActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private BaseActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public ActivityModule_ContributesBaseActivity$app_release.BaseActivitySubcomponent create(BaseActivity activity) {
            // Rejects a null activity with NullPointerException, then builds a new subcomponent
            // bound to the same AppComponentImpl, one per create call.
            Preconditions.checkNotNull(activity);
            return new BaseActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    /**
     * Subcomponent that injects BaseActivity itself. Every other activity subcomponent below
     * repeats its single preferences step before setting its own fields.
     */
    private static final class BaseActivitySubcomponentImpl implements ActivityModule_ContributesBaseActivity$app_release.BaseActivitySubcomponent {
        private final AppComponentImpl appComponentImpl;

        private final BaseActivitySubcomponentImpl baseActivitySubcomponentImpl = this;

        private BaseActivitySubcomponentImpl(AppComponentImpl appComponentImpl, BaseActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(BaseActivity activity) {
            injectBaseActivity(activity);
        }

        private BaseActivity injectBaseActivity(BaseActivity instance) {
            // Reads the memoized RxSharedPreferences. The first injection of any activity triggers
            // its creation from the Application, and later injections get that same instance.
            BaseActivity_MembersInjector.injectRxPreferences(instance, appComponentImpl.provideRxPreferencesProvider.get());
            return instance;
        }
    }

    /**
     * Builds the subcomponent for BusinessOverviewActivity. It has the same shape as the other
     * factories, differing only in the activity type it accepts.
     */
    private static final class BusinessOverviewActivitySubcomponentFactory implements ActivityModule_ContributesBusinessOverviewActivity$app_release.BusinessOverviewActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private BusinessOverviewActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public ActivityModule_ContributesBusinessOverviewActivity$app_release.BusinessOverviewActivitySubcomponent create(BusinessOverviewActivity activity) {
            Preconditions.checkNotNull(activity);
            return new BusinessOverviewActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    private static final class BusinessOverviewActivitySubcomponentImpl implements ActivityModule_ContributesBusinessOverviewActivity$app_release.BusinessOverviewActivitySubcomponent {
        private final AppComponentImpl appComponentImpl;

        private final BusinessOverviewActivitySubcomponentImpl businessOverviewActivitySubcomponentImpl = this;

        private BusinessOverviewActivitySubcomponentImpl(AppComponentImpl appComponentImpl,
                BusinessOverviewActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(BusinessOverviewActivity activity) {
            injectBusinessOverviewActivity(activity);
        }

        /**
         * Sets fields in a fixed order: first the inherited BaseActivity preferences, then the
         * CoordinateMaster and the AppViewModelFactory. All three come from DoubleCheck providers,
         * so reopening this activity gets the same objects within one component.
         */
        private BusinessOverviewActivity injectBusinessOverviewActivity(BusinessOverviewActivity instance) {
            BaseActivity_MembersInjector.injectRxPreferences(instance, appComponentImpl.provideRxPreferencesProvider.get());
            // This is the only activity in this component that receives the CoordinateMaster.
            BusinessOverviewActivity_MembersInjector.injectCoordinateMaster(instance, appComponentImpl.provideCoordinateMasterProvider.get());
            BusinessOverviewActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.appViewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Builds the subcomponent for PaymentActivity. It null-checks the activity the same way as the
     * other factories.
     */
    private static final class PaymentActivitySubcomponentFactory implements ActivityModule_ContributesPaymentActivity$app_release.PaymentActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private PaymentActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public ActivityModule_ContributesPaymentActivity$app_release.PaymentActivitySubcomponent create(PaymentActivity activity) {
            Preconditions.checkNotNull(activity);
            return new PaymentActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    private static final class PaymentActivitySubcomponentImpl implements ActivityModule_ContributesPaymentActivity$app_release.PaymentActivitySubcomponent {
        private final AppComponentImpl appComponentImpl;

        private final PaymentActivitySubcomponentImpl paymentActivitySubcomponentImpl = this;

        private PaymentActivitySubcomponentImpl(AppComponentImpl appComponentImpl, PaymentActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(PaymentActivity activity) {
            injectPaymentActivity(activity);
        }

        /**
         * Like the other ViewModel-backed activities, it receives the shared AppViewModelFactory
         * rather than a ViewModel instance. The ViewModel providers reach it only through the
         * class-keyed map handed to that factory.
         */
        private PaymentActivity injectPaymentActivity(PaymentActivity instance) {
            BaseActivity_MembersInjector.injectRxPreferences(instance, appComponentImpl.provideRxPreferencesProvider.get());
            PaymentActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.appViewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Builds the subcomponent for ProfileActivity.
     */
    private static final class ProfileActivitySubcomponentFactory implements ActivityModule_ContributesProfileActivity$app_release.ProfileActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private ProfileActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public ActivityModule_ContributesProfileActivity$app_release.ProfileActivitySubcomponent create(ProfileActivity activity) {
            Preconditions.checkNotNull(activity);
            return new ProfileActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    private static final class ProfileActivitySubcomponentImpl implements ActivityModule_ContributesProfileActivity$app_release.ProfileActivitySubcomponent {
        private final AppComponentImpl appComponentImpl;

        private final ProfileActivitySubcomponentImpl profileActivitySubcomponentImpl = this;

        private ProfileActivitySubcomponentImpl(AppComponentImpl appComponentImpl, ProfileActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(ProfileActivity activity) {
            injectProfileActivity(activity);
        }

        /**
         * Injects the same two fields as PaymentActivity: preferences, then the shared
         * AppViewModelFactory.
         */
        private ProfileActivity injectProfileActivity(ProfileActivity instance) {
            BaseActivity_MembersInjector.injectRxPreferences(instance, appComponentImpl.provideRxPreferencesProvider.get());
            ProfileActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.appViewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Builds the subcomponent for UserSettingsActivity.
     */
    private static final class UserSettingsActivitySubcomponentFactory implements ActivityModule_ContributesUserSettingsActivity$app_release.UserSettingsActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private UserSettingsActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public ActivityModule_ContributesUserSettingsActivity$app_release.UserSettingsActivitySubcomponent create(UserSettingsActivity activity) {
            Preconditions.checkNotNull(activity);
            return new UserSettingsActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    private static final class UserSettingsActivitySubcomponentImpl implements ActivityModule_ContributesUserSettingsActivity$app_release.UserSettingsActivitySubcomponent {
        private final AppComponentImpl appComponentImpl;

        private final UserSettingsActivitySubcomponentImpl userSettingsActivitySubcomponentImpl = this;

        private UserSettingsActivitySubcomponentImpl(AppComponentImpl appComponentImpl,
                UserSettingsActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(UserSettingsActivity activity) {
            injectUserSettingsActivity(activity);
        }

        /**
         * Preferences first, then the AppViewModelFactory. The factory's map also holds the
         * UserSettingsViewModel provider that this screen's ViewModel comes from.
         */
        private UserSettingsActivity injectUserSettingsActivity(UserSettingsActivity instance) {
            BaseActivity_MembersInjector.injectRxPreferences(instance, appComponentImpl.provideRxPreferencesProvider.get());
            UserSettingsActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.appViewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Builds the subcomponent for CalendarActivity.
     */
    private static final class CalendarActivitySubcomponentFactory implements ActivityModule_ContributesCalendarActivity$app_release.CalendarActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private CalendarActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public ActivityModule_ContributesCalendarActivity$app_release.CalendarActivitySubcomponent create(CalendarActivity activity) {
            Preconditions.checkNotNull(activity);
            return new CalendarActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    private static final class CalendarActivitySubcomponentImpl implements ActivityModule_ContributesCalendarActivity$app_release.CalendarActivitySubcomponent {
        private final AppComponentImpl appComponentImpl;

        private final CalendarActivitySubcomponentImpl calendarActivitySubcomponentImpl = this;

        private CalendarActivitySubcomponentImpl(AppComponentImpl appComponentImpl, CalendarActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(CalendarActivity activity) {
            injectCalendarActivity(activity);
        }

        /**
         * Same two-field injection as the other ViewModel-backed activities. The
         * AppViewModelFactory is memoized, so Calendar and Login get the identical factory object.
         */
        private CalendarActivity injectCalendarActivity(CalendarActivity instance) {
            BaseActivity_MembersInjector.injectRxPreferences(instance, appComponentImpl.provideRxPreferencesProvider.get());
            CalendarActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.appViewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Builds the subcomponent for LoginActivity, the last of the seven entries in the dispatching
     * map.
     */
    private static final class LoginActivitySubcomponentFactory implements ActivityModule_ContributesLoginActivity$app_release.LoginActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private LoginActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public ActivityModule_ContributesLoginActivity$app_release.LoginActivitySubcomponent create(LoginActivity activity) {
            Preconditions.checkNotNull(activity);
            return new LoginActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    private static final class LoginActivitySubcomponentImpl implements ActivityModule_ContributesLoginActivity$app_release.LoginActivitySubcomponent {
        private final AppComponentImpl appComponentImpl;

        private final LoginActivitySubcomponentImpl loginActivitySubcomponentImpl = this;

        private LoginActivitySubcomponentImpl(AppComponentImpl appComponentImpl, LoginActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(LoginActivity activity) {
            injectLoginActivity(activity);
        }

        /**
         * Injects preferences and the AppViewModelFactory. LoginViewModel, reached through that
         * factory's map, is wired to the same UserApi and preferences instances.
         */
        private LoginActivity injectLoginActivity(LoginActivity instance) {
            BaseActivity_MembersInjector.injectRxPreferences(instance, appComponentImpl.provideRxPreferencesProvider.get());
            LoginActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.appViewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Root component. It keeps one provider field per binding and builds them all once in
     * initialize(). The sibling subcomponent classes read these private fields directly, which
     * Java allows because all of them are nested in DaggerAppComponent.
     */
    private static final class AppComponentImpl implements AppComponent {
        private final AppComponentImpl appComponentImpl = this;

        /**
         * The seven subcomponent-factory providers are exposed for injection only through the map
         * built in mapOfClassOfAndProviderOfAndroidInjectorFactoryOf().
         */
        private Provider<ActivityModule_ContributesBaseActivity$app_release.BaseActivitySubcomponent.Factory> baseActivitySubcomponentFactoryProvider;

        private Provider<ActivityModule_ContributesBusinessOverviewActivity$app_release.BusinessOverviewActivitySubcomponent.Factory> businessOverviewActivitySubcomponentFactoryProvider;

        private Provider<ActivityModule_ContributesPaymentActivity$app_release.PaymentActivitySubcomponent.Factory> paymentActivitySubcomponentFactoryProvider;

        private Provider<ActivityModule_ContributesProfileActivity$app_release.ProfileActivitySubcomponent.Factory> profileActivitySubcomponentFactoryProvider;

        private Provider<ActivityModule_ContributesUserSettingsActivity$app_release.UserSettingsActivitySubcomponent.Factory> userSettingsActivitySubcomponentFactoryProvider;

        private Provider<ActivityModule_ContributesCalendarActivity$app_release.CalendarActivitySubcomponent.Factory> calendarActivitySubcomponentFactoryProvider;

        private Provider<ActivityModule_ContributesLoginActivity$app_release.LoginActivitySubcomponent.Factory> loginActivitySubcomponentFactoryProvider;

        /**
         * Memoized by DoubleCheck in initialize(). Used by every activity injection and by four of
         * the six ViewModel factories (Business, Payment, UserSettings, Login).
         */
        private Provider<RxSharedPreferences> provideRxPreferencesProvider;

        /**
         * Assigned as a side effect inside the statement that creates
         * provideRxPreferencesProvider, and null until that statement runs.
         */
        private Provider<Application> applicationProvider;

        private Provider<CoordinateMaster> provideCoordinateMasterProvider;

        private Provider<ClassApi> provideClassApiProvider;

        /**
         * Holds the single memoized UserApi. Every ViewModel factory except CalendarViewModel's
         * receives it.
         */
        private Provider<UserApi> provideLoginApiProvider;

        /**
         * Memoized BusinessApi, shared by the Business, Payment, UserSettings and Calendar
         * ViewModel factories.
         */
        private Provider<BusinessApi> provideBusinessApiProvider;

        /**
         * Unlike the API providers, the ViewModel providers are not wrapped in DoubleCheck, so
         * this component does not cache the ViewModel objects.
         */
        private Provider<BusinessActivityViewModel> businessActivityViewModelProvider;

        private Provider<PaymentApi> providePaymentApiProvider;

        private Provider<TicketApi> provideTicketApiProvider;

        private Provider<PaymentActivityViewModel> paymentActivityViewModelProvider;

        private Provider<StudentsApi> provideStudentApiProvider;

        private Provider<ProfileActivityViewModel> profileActivityViewModelProvider;

        private Provider<UserSettingsViewModel> userSettingsViewModelProvider;

        private Provider<ClassTypeApi> provideClassTypeApiProvider;

        private Provider<CalendarViewModel> calendarViewModelProvider;

        private Provider<LoginViewModel> loginViewModelProvider;

        /**
         * Maps each ViewModel class to its provider. It holds six entries, one per ViewModel
         * provider field, and is the only route by which AppViewModelFactory reaches them.
         */
        private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

        private Provider<AppViewModelFactory> appViewModelFactoryProvider;

        /**
         * All wiring happens in the constructor through initialize(), so a component returned by
         * build() is fully set up before any inject call.
         */
        private AppComponentImpl(AppModule appModuleParam, Application applicationParam) {

            initialize(appModuleParam, applicationParam);

        }

        /**
         * Order matters here: providers are passed by value into later factories, so each
         * dependency must be assigned before the statement that uses it. For example, moving the
         * calendarViewModelProvider line above provideClassTypeApiProvider would hand
         * CalendarViewModel_Factory null instead of the ClassTypeApi provider.
         */
        @SuppressWarnings("unchecked")
        private void initialize(final AppModule appModuleParam, final Application applicationParam) {
            // Each subcomponent-factory provider creates a new factory on every get(). They
            // capture appComponentImpl, which its field initializer has already set before this
            // method runs, so their position within initialize() is free.
            this.baseActivitySubcomponentFactoryProvider = new Provider<ActivityModule_ContributesBaseActivity$app_release.BaseActivitySubcomponent.Factory>() {
                @Override
                public ActivityModule_ContributesBaseActivity$app_release.BaseActivitySubcomponent.Factory get() {
                    return new BaseActivitySubcomponentFactory(appComponentImpl);}
            };

            this.businessOverviewActivitySubcomponentFactoryProvider = new Provider<ActivityModule_ContributesBusinessOverviewActivity$app_release.BusinessOverviewActivitySubcomponent.Factory>() {
                @Override
                public ActivityModule_ContributesBusinessOverviewActivity$app_release.BusinessOverviewActivitySubcomponent.Factory get() {
                    return new BusinessOverviewActivitySubcomponentFactory(appComponentImpl);}
            };

            this.paymentActivitySubcomponentFactoryProvider = new Provider<ActivityModule_ContributesPaymentActivity$app_release.PaymentActivitySubcomponent.Factory>() {
                @Override
                public ActivityModule_ContributesPaymentActivity$app_release.PaymentActivitySubcomponent.Factory get() {
                    return new PaymentActivitySubcomponentFactory(appComponentImpl);}
            };

            this.profileActivitySubcomponentFactoryProvider = new Provider<ActivityModule_ContributesProfileActivity$app_release.ProfileActivitySubcomponent.Factory>() {
                @Override
                public ActivityModule_ContributesProfileActivity$app_release.ProfileActivitySubcomponent.Factory get() {
                    return new ProfileActivitySubcomponentFactory(appComponentImpl);}
            };

            this.userSettingsActivitySubcomponentFactoryProvider = new Provider<ActivityModule_ContributesUserSettingsActivity$app_release.UserSettingsActivitySubcomponent.Factory>() {
                @Override
                public ActivityModule_ContributesUserSettingsActivity$app_release.UserSettingsActivitySubcomponent.Factory get() {
                    return new UserSettingsActivitySubcomponentFactory(appComponentImpl);}
            };

            this.calendarActivitySubcomponentFactoryProvider = new Provider<ActivityModule_ContributesCalendarActivity$app_release.CalendarActivitySubcomponent.Factory>() {
                @Override
                public ActivityModule_ContributesCalendarActivity$app_release.CalendarActivitySubcomponent.Factory get() {
                    return new CalendarActivitySubcomponentFactory(appComponentImpl);}
            };

            this.loginActivitySubcomponentFactoryProvider = new Provider<ActivityModule_ContributesLoginActivity$app_release.LoginActivitySubcomponent.Factory>() {
                @Override
                public ActivityModule_ContributesLoginActivity$app_release.LoginActivitySubcomponent.Factory get() {
                    return new LoginActivitySubcomponentFactory(appComponentImpl);}
            };

            // Creates applicationProvider inline and assigns it within this expression, so this
            // line must stay above every later use of applicationProvider. DoubleCheck makes
            // RxSharedPreferences get created once, on the first get(), and returned from then on.
            this.provideRxPreferencesProvider = DoubleCheck.provider(AppModule_ProvideRxPreferencesFactory.create(appModuleParam, applicationProvider = InstanceFactory.create(applicationParam)));

            // The CoordinateMaster, like each API below, is built from the Application and
            // memoized, giving one instance per component.
            this.provideCoordinateMasterProvider = DoubleCheck.provider(AppModule_ProvideCoordinateMasterFactory.create(appModuleParam, applicationProvider));

            this.provideClassApiProvider = DoubleCheck.provider(AppModule_ProvideClassApiFactory.create(appModuleParam, applicationProvider));

            this.provideLoginApiProvider = DoubleCheck.provider(AppModule_ProvideLoginApiFactory.create(appModuleParam, applicationProvider));

            this.provideBusinessApiProvider = DoubleCheck.provider(AppModule_ProvideBusinessApiFactory.create(appModuleParam, applicationProvider));

            // Needs ClassApi, UserApi, BusinessApi and preferences, so it follows their
            // assignments. The raw (Provider) cast drops the generic type so the argument compiles
            // without a generic check, and the unchecked suppression on initialize() covers it.
            this.businessActivityViewModelProvider = BusinessActivityViewModel_Factory.create(provideClassApiProvider, (Provider) provideLoginApiProvider, provideBusinessApiProvider, provideRxPreferencesProvider);

            this.providePaymentApiProvider = DoubleCheck.provider(AppModule_ProvidePaymentApiFactory.create(appModuleParam, applicationProvider));

            this.provideTicketApiProvider = DoubleCheck.provider(AppModule_ProvideTicketApiFactory.create(appModuleParam, applicationProvider));

            // Takes four API providers plus preferences. PaymentApi and TicketApi are assigned
            // just above for this reason.
            this.paymentActivityViewModelProvider = PaymentActivityViewModel_Factory.create(provideLoginApiProvider, (Provider) provideBusinessApiProvider, (Provider) providePaymentApiProvider, (Provider) provideTicketApiProvider, provideRxPreferencesProvider);

            this.provideStudentApiProvider = DoubleCheck.provider(AppModule_ProvideStudentApiFactory.create(appModuleParam, applicationProvider));

            // Needs only StudentsApi and UserApi. StudentsApi is first created on the preceding
            // line.
            this.profileActivityViewModelProvider = ProfileActivityViewModel_Factory.create(provideStudentApiProvider, (Provider) provideLoginApiProvider);

            // Reuses the StudentsApi provider from ProfileActivityViewModel, so both ViewModels
            // receive the same memoized StudentsApi object.
            this.userSettingsViewModelProvider = UserSettingsViewModel_Factory.create(provideStudentApiProvider, provideBusinessApiProvider, (Provider) provideLoginApiProvider, provideRxPreferencesProvider);

            this.provideClassTypeApiProvider = DoubleCheck.provider(AppModule_ProvideClassTypeApiFactory.create(appModuleParam, applicationProvider));

            // The only ViewModel here without UserApi or preferences. It needs ClassTypeApi, which
            // is created on the line before.
            this.calendarViewModelProvider = CalendarViewModel_Factory.create(provideClassApiProvider, provideClassTypeApiProvider, provideBusinessApiProvider);

            this.loginViewModelProvider = LoginViewModel_Factory.create(provideLoginApiProvider, provideRxPreferencesProvider);

            // Sized for exactly six entries, one put per ViewModel provider. Adding a ViewModel
            // means assigning its provider above, adding a put here and raising the count.
            this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(6)
                .put(BusinessActivityViewModel.class, (Provider) businessActivityViewModelProvider)
                .put(PaymentActivityViewModel.class, (Provider) paymentActivityViewModelProvider)
                .put(ProfileActivityViewModel.class, (Provider) profileActivityViewModelProvider)
                .put(UserSettingsViewModel.class, (Provider) userSettingsViewModelProvider)
                .put(CalendarViewModel.class, (Provider) calendarViewModelProvider)
                .put(LoginViewModel.class, (Provider) loginViewModelProvider)
                .build();
            // Created last because it consumes the finished map. It is memoized, so every activity
            // injected from this component receives the same AppViewModelFactory.
            this.appViewModelFactoryProvider = DoubleCheck.provider(AppViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
        }

        /**
         * Builds a new seven-entry map on each call, keyed by the activity class. The values are
         * the factory providers from initialize(), cast raw to fit the AndroidInjector.Factory
         * value type.
         */
        private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
                ) {
            return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(7).put(BaseActivity.class, (Provider) baseActivitySubcomponentFactoryProvider).put(BusinessOverviewActivity.class, (Provider) businessOverviewActivitySubcomponentFactoryProvider).put(PaymentActivity.class, (Provider) paymentActivitySubcomponentFactoryProvider).put(ProfileActivity.class, (Provider) profileActivitySubcomponentFactoryProvider).put(UserSettingsActivity.class, (Provider) userSettingsActivitySubcomponentFactoryProvider).put(CalendarActivity.class, (Provider) calendarActivitySubcomponentFactoryProvider).put(LoginActivity.class, (Provider) loginActivitySubcomponentFactoryProvider).build();
        }

        private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
            // Pairs the class-keyed map with an empty string-keyed map, so lookups rely only on
            // the seven activity classes. An object whose class is not a key cannot be injected
            // through this injector.
            return DispatchingAndroidInjector_Factory.<Object>newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
        }

        /**
         * Sets the androidInjector field that DaggerApplication uses to dispatch member injection
         * to the per-activity subcomponents above.
         */
        private DaggerApplication injectDaggerApplication(DaggerApplication instance) {
            DaggerApplication_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
            return instance;
        }

        /**
         * The root's only injection entry point. Each call builds a fresh
         * DispatchingAndroidInjector, but the memoized instances behind it stay the same because
         * the provider fields are reused.
         */
        @Override
        public void inject(DaggerApplication application) {
            injectDaggerApplication(application);
        }
    }
}
