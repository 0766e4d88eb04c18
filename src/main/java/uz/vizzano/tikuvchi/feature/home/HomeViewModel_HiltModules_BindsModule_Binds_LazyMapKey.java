package uz.vizzano.tikuvchi.feature.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal HomeViewModel's fully qualified name; moving or renaming the class breaks the
   * lookup unless this matches.
   */
  public static String lazyClassKeyName = "uz.vizzano.tikuvchi.feature.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
