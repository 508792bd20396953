/*
 * Declares the Dagger/Hilt component tree for the shell application. The singleton component is
 * the root, with activity-retained and service children. Activity-retained holds the activity and
 * ViewModel components, activity holds the fragment and view components, and fragment holds the
 * view-with-fragment components. Each child is attached by a small builder module that its parent
 * lists. Each component implements entry-point and injector interfaces, so Hilt's managers and the
 * listed activities and ViewModels can get their builders and dependencies.
 */
package de.dalvorio.mQuestMobile;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import de.dalvorio.mQuestSurvey._mq.di.AppModule;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsActivity_GeneratedInjector;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsViewModel_HiltModules;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars.GlobalVarsViewModel_HiltModules;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language.LanguageSettingsViewModel_HiltModules;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsActivity_GeneratedInjector;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsViewModel_HiltModules;
import de.dalvorio.mQuestSurvey.context.MQuestApplicationContext_GeneratedInjector;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity_GeneratedInjector;
import de.welrorel.storeviewx.StoreViewXActivity_GeneratedInjector;
import de.welrorel.storeviewx.screens.camera.CameraViewModel_HiltModules;
import de.welrorel.storeviewx.screens.config.SessionConfigViewModel_HiltModules;
import de.welrorel.storeviewx.screens.grid.GridViewModel_HiltModules;

import javax.inject.Singleton;

/**
 * Holds only the nested component types. The private constructor keeps the class from being
 * instantiated.
 */
public final class MQuestShellApplication_HiltComponents {
  private MQuestShellApplication_HiltComponents() {
  }

  /**
   * Each builder module names one subcomponent as a child of the component that installs it. It
   * also binds Hilt's generic builder type to that child's Builder, so Hilt managers can ask for
   * the generic type. SingletonC installs this module, which makes ActivityRetainedC its child.
   */
  @dagger.Module(subcomponents = ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, which makes ActivityC its child.
   */
  @dagger.Module(subcomponents = ActivityC.class)
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed by ActivityRetainedC, so ViewModel components are siblings of activity
   * components.
   */
  @dagger.Module(subcomponents = ViewModelC.class)
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityC.
   */
  @dagger.Module(subcomponents = FragmentC.class)
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, so plain view components hang off activities.
   */
  @dagger.Module(subcomponents = ViewC.class)
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by FragmentC, which gives views inside fragments their own child component.
   */
  @dagger.Module(subcomponents = ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by SingletonC alongside the activity-retained builder module.
   */
  @dagger.Module(subcomponents = ServiceC.class)
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      MQuestShellApplication_GeneratedInjector {
  }

  /**
   * Lives across configuration changes of an activity. It installs the KeyModule for each Hilt
   * ViewModel, while ViewModelC installs the matching BindsModule; a ViewModel needs both to be
   * created through HiltViewModelFactory. This component uses the storeviewx AppModule, while
   * ViewModelC uses the mQuestSurvey one.
   */
  @Subcomponent(modules = {
      de.welrorel.storeviewx.di.AppModule.class,
      CameraViewModel_HiltModules.KeyModule.class,
      GlobalVarsViewModel_HiltModules.KeyModule.class,
      GridViewModel_HiltModules.KeyModule.class,
      HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
      HiltWrapper_SavedStateHandleModule.class,
      LanguageSettingsViewModel_HiltModules.KeyModule.class,
      ActivityCBuilderModule.class,
      ViewModelCBuilderModule.class,
      ServerSettingsViewModel_HiltModules.KeyModule.class,
      SessionConfigViewModel_HiltModules.KeyModule.class,
      SettingsViewModel_HiltModules.KeyModule.class
  })
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // The Builder that the ActivityRetainedCBuilderModule binding points to.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * One instance per ViewModel. The BindsModules put each ViewModel's binding here, and
   * ViewModelFactoriesEntryPoint lets the factory read them.
   */
  @Subcomponent(modules = {
      AppModule.class,
      CameraViewModel_HiltModules.BindsModule.class,
      GlobalVarsViewModel_HiltModules.BindsModule.class,
      GridViewModel_HiltModules.BindsModule.class,
      HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
      LanguageSettingsViewModel_HiltModules.BindsModule.class,
      ServerSettingsViewModel_HiltModules.BindsModule.class,
      SessionConfigViewModel_HiltModules.BindsModule.class,
      SettingsViewModel_HiltModules.BindsModule.class
  })
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Injects the activities whose injector interfaces it implements, including
   * MQuestApplicationContext. It also exposes the default ViewModel factories and the builders for
   * its fragment and view children.
   */
  @Subcomponent(modules = {
      HiltWrapper_ActivityModule.class,
      HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
      FragmentCBuilderModule.class,
      ViewCBuilderModule.class
  })
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      SettingsActivity_GeneratedInjector,
      ServerSettingsActivity_GeneratedInjector,
      MQuestApplicationContext_GeneratedInjector,
      MQuestInitializeActivity_GeneratedInjector,
      StoreViewXActivity_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Per-fragment component. It gives fragments default ViewModel factories and the builder for
   * views created inside them.
   */
  @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View component with no modules of its own. Views get their bindings from the enclosing
   * activity component.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Same shape as ViewC, but its parent is FragmentC.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Service component without modules whose parent is SingletonC. ServiceComponentManager gets its
   * builder through the entry point on SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
