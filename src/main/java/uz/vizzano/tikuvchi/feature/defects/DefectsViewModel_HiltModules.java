/*
 * Registers DefectsViewModel with Hilt's view model lookup through two modules. One binds it as a
 * ViewModel in the view model component's map, and the other adds its class key to a key set in
 * the activity-retained component.
 */
package uz.vizzano.tikuvchi.feature.defects;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DefectsViewModel_HiltModules {
  private DefectsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(DefectsViewModel.class)
    public abstract ViewModel binds(DefectsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(DefectsViewModel.class)
    public static boolean provide() {
      // The boolean is only a presence marker; the class key placed in the key set is what counts.
      return true;
    }
  }
}
