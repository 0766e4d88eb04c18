package uz.vizzano.tikuvchi.feature.defects;

import dagger.internal.Factory;

/**
 * Holds no state, so one shared instance serves every caller.
 */
public final class DefectsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DefectsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DefectsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created on the first create() call; JVM class initialization keeps that single and
   * thread-safe.
   */
  private static final class InstanceHolder {
    static final DefectsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DefectsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
