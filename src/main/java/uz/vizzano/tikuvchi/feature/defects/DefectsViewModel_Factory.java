/*
 * Builds DefectsViewModel instances for dependency injection. create stores two providers, and
 * each get call takes a repository and a push event bus from them and hands both to newInstance,
 * which runs the constructor. Whether those dependencies are shared or fresh is decided by how the
 * providers were bound.
 */
package uz.vizzano.tikuvchi.feature.defects;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.tikuvchi.core.push.PushEventBus;
import uz.vizzano.tikuvchi.data.defect.DefectRepository;

public final class DefectsViewModel_Factory implements Factory<DefectsViewModel> {
  private final Provider<DefectRepository> repositoryProvider;

  private final Provider<PushEventBus> pushEventBusProvider;

  private DefectsViewModel_Factory(Provider<DefectRepository> repositoryProvider,
      Provider<PushEventBus> pushEventBusProvider) {
    this.repositoryProvider = repositoryProvider;
    this.pushEventBusProvider = pushEventBusProvider;
  }

  @Override
  public DefectsViewModel get() {
    // The providers are read on every call and the constructor always runs, so each get returns a
    // new view model.
    return newInstance(repositoryProvider.get(), pushEventBusProvider.get());
  }

  public static DefectsViewModel_Factory create(Provider<DefectRepository> repositoryProvider,
      Provider<PushEventBus> pushEventBusProvider) {
    return new DefectsViewModel_Factory(repositoryProvider, pushEventBusProvider);
  }

  /**
   * Static entry point that skips the providers, for callers that already hold both dependencies.
   */
  public static DefectsViewModel newInstance(DefectRepository repository,
      PushEventBus pushEventBus) {
    return new DefectsViewModel(repository, pushEventBus);
  }
}
