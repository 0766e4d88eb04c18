package uz.vizzano.tikuvchi.feature.defects;

public final class DefectsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal DefectsViewModel's fully qualified name; moving or renaming the class breaks the
   * lookup unless this matches.
   */
  public static String lazyClassKeyName = "uz.vizzano.tikuvchi.feature.defects.DefectsViewModel";

  static DefectsViewModel keepFieldType;
}
