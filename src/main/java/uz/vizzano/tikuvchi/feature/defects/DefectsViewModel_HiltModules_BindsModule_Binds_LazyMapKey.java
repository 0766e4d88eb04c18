package uz.vizzano.tikuvchi.feature.defects;

public final class DefectsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal DefectsViewModel's fully qualified name; moving or renaming the class breaks the
   * lookup unless this matches.
   */
  public static String lazyClassKeyName = "uz.vizzano.tikuvchi.feature.defects.DefectsViewModel";

  static DefectsViewModel keepFieldType;
}
