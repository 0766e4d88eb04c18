/*
 * Builds SessionViewModel instances for dependency injection. create stores four providers:
 * authentication repository, push repository, realtime client and token store. Each get call reads
 * all four in that order and passes them to newInstance, which calls the constructor with the same
 * argument order. Whether the dependencies are shared or fresh is decided by how the providers
 * were bound.
 */
package uz.vizzano.tikuvchi.feature.main;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.tikuvchi.core.realtime.RealtimeClient;
import uz.vizzano.tikuvchi.core.storage.TokenStore;
import uz.vizzano.tikuvchi.data.auth.AuthRepository;
import uz.vizzano.tikuvchi.data.push.PushRepository;

public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  /**
   * Supplies the AuthRepository, which becomes the constructor's first argument.
   */
  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<PushRepository> pushRepositoryProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private SessionViewModel_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<TokenStore> tokenStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.pushRepositoryProvider = pushRepositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public SessionViewModel get() {
    // Every call builds a new view model. The argument order must match the constructor's
    // parameter order, because the types differ and a mismatch would not compile.
    return newInstance(repositoryProvider.get(), pushRepositoryProvider.get(), realtimeClientProvider.get(), tokenStoreProvider.get());
  }

  public static SessionViewModel_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<TokenStore> tokenStoreProvider) {
    return new SessionViewModel_Factory(repositoryProvider, pushRepositoryProvider, realtimeClientProvider, tokenStoreProvider);
  }

  /**
   * Static entry point that skips the providers, for callers that already hold all four
   * dependencies.
   */
  public static SessionViewModel newInstance(AuthRepository repository,
      PushRepository pushRepository, RealtimeClient realtimeClient, TokenStore tokenStore) {
    return new SessionViewModel(repository, pushRepository, realtimeClient, tokenStore);
  }
}
