package uz.vizzano.tikuvchi.feature.profile;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal ProfileViewModel's fully qualified name; moving or renaming the class breaks the
   * lookup unless this matches.
   */
  public static String lazyClassKeyName = "uz.vizzano.tikuvchi.feature.profile.ProfileViewModel";

  static ProfileViewModel keepFieldType;
}
