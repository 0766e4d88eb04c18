/*
 * Builds ProfileViewModel instances for dependency injection. create stores providers for the
 * profile repository, the activity repository and the token store. Each get call reads all three
 * and passes them in that order to newInstance, which calls the constructor. Whether the
 * dependencies are shared or fresh is decided by how the providers were bound.
 */
package uz.vizzano.tikuvchi.feature.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.tikuvchi.core.storage.TokenStore;
import uz.vizzano.tikuvchi.data.device.ActivityRepository;
import uz.vizzano.tikuvchi.data.profile.ProfileRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  /**
   * Supplies the ProfileRepository, which becomes the constructor's first argument.
   */
  private final Provider<ProfileRepository> repositoryProvider;

  private final Provider<ActivityRepository> activityRepositoryProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private ProfileViewModel_Factory(Provider<ProfileRepository> repositoryProvider,
      Provider<ActivityRepository> activityRepositoryProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.activityRepositoryProvider = activityRepositoryProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Every call builds a new view model from whatever the three providers return at that moment.
    return newInstance(repositoryProvider.get(), activityRepositoryProvider.get(), tokenStoreProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<ProfileRepository> repositoryProvider,
      Provider<ActivityRepository> activityRepositoryProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new ProfileViewModel_Factory(repositoryProvider, activityRepositoryProvider, tokenStoreProvider);
  }

  /**
   * Static entry point that skips the providers, for callers that already hold all three
   * dependencies.
   */
  public static ProfileViewModel newInstance(ProfileRepository repository,
      ActivityRepository activityRepository, TokenStore tokenStore) {
    return new ProfileViewModel(repository, activityRepository, tokenStore);
  }
}
