package uz.vizzano.tikuvchi.feature.orderdetail;

public final class OrderDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal OrderDetailViewModel's fully qualified name; moving or renaming the class breaks
   * the lookup unless this matches.
   */
  public static String lazyClassKeyName = "uz.vizzano.tikuvchi.feature.orderdetail.OrderDetailViewModel";

  static OrderDetailViewModel keepFieldType;
}
