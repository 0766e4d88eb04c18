package uz.vizzano.tikuvchi.feature.main;

public final class SessionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal SessionViewModel's fully qualified name; moving or renaming the class breaks the
   * lookup unless this matches.
   */
  public static String lazyClassKeyName = "uz.vizzano.tikuvchi.feature.main.SessionViewModel";

  static SessionViewModel keepFieldType;
}
