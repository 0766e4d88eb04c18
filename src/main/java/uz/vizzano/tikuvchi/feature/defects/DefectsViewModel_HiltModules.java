package uz.vizzano.tikuvchi.feature.defects;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DefectsViewModel_HiltModules {
  private DefectsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds DefectsViewModel to the ViewModel map, keyed by its class name rather than a loaded
     * Class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DefectsViewModel.class)
    public abstract ViewModel binds(DefectsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Uses the same key in a boolean map; the value is always true, so only the key's presence
     * matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DefectsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
