/*
 * Hilt modules for the whole app's lifetime. AppModule builds the network chain in dependency
 * order: Json, then an OkHttpClient that adds headers from TokenStore, then one Retrofit that uses
 * both, then a proxy for each API interface. Every provider is @Singleton in SingletonComponent,
 * so all APIs share one client and one JSON configuration. RepositoryModule maps each repository
 * interface to its implementation, so injection sites ask for the interface only.
 */
package uz.vizzano.tikuvchi.di

import android.content.Context
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import uz.vizzano.tikuvchi.R
import uz.vizzano.tikuvchi.core.storage.TokenStore
import uz.vizzano.tikuvchi.data.device.remote.ActivityApi
import uz.vizzano.tikuvchi.data.profile.ProfileRepository
import uz.vizzano.tikuvchi.data.profile.ProfileRepositoryImpl
import uz.vizzano.tikuvchi.data.profile.remote.ProfileApi
import uz.vizzano.tikuvchi.data.auth.remote.AuthApi
import uz.vizzano.tikuvchi.data.defect.DefectRepository
import uz.vizzano.tikuvchi.data.defect.DefectRepositoryImpl
import uz.vizzano.tikuvchi.data.defect.remote.DefectApi
import uz.vizzano.tikuvchi.data.rating.RatingRepository
import uz.vizzano.tikuvchi.data.rating.RatingRepositoryImpl
import uz.vizzano.tikuvchi.data.rating.remote.RatingApi
import uz.vizzano.tikuvchi.data.story.StoryRepository
import uz.vizzano.tikuvchi.data.story.StoryRepositoryImpl
import uz.vizzano.tikuvchi.data.story.remote.StoryApi
import uz.vizzano.tikuvchi.data.chat.ChatRepository
import uz.vizzano.tikuvchi.data.chat.ChatRepositoryImpl
import uz.vizzano.tikuvchi.data.chat.remote.ChatApi
import uz.vizzano.tikuvchi.data.push.remote.PushApi
import uz.vizzano.tikuvchi.data.work.WorkRepository
import uz.vizzano.tikuvchi.data.work.WorkRepositoryImpl
import uz.vizzano.tikuvchi.data.work.remote.WorkApi

/** Ilova bo'ylab yagona obyektlar: JSON, HTTP mijoz, Retrofit va API'lar. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * This one Json instance is used both by the Retrofit converter and by the repositories' error
     * handling. ignoreUnknownKeys lets the server add fields without breaking decoding. With
     * explicitNulls off, a missing nullable field decodes as null, and null properties are left
     * out when encoding.
     */
    @Provides
    @Singleton
    fun json(): Json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /** Har bir so'rovga saqlangan tokenni Bearer sarlavhasi sifatida qo'shadi. */
    @Provides
    @Singleton
    fun okHttp(tokenStore: TokenStore): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val builder = chain.request().newBuilder().header("Accept", "application/json")
            // The token is read on every request, not when the client is built, so a login or
            // logout takes effect without rebuilding anything. When the token is null, the request
            // goes out with no Authorization header. header() replaces any existing value rather
            // than adding a second one.
            tokenStore.token?.let { builder.header("Authorization", "Bearer $it") }
            // Only the rebuilt request continues down the chain; the original request without
            // these headers is dropped.
            chain.proceed(builder.build())
        }
        .build()

    /** Manzil sozlamadan (api_base_url) olinadi. */
    @Provides
    @Singleton
    fun retrofit(@ApplicationContext context: Context, client: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_base_url))
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    // --- API'lar ---------------------------------------------------------
    @Provides
    @Singleton
    fun profileApi(retrofit: Retrofit): ProfileApi = retrofit.create(ProfileApi::class.java)

    /**
     * retrofit.create returns a proxy that performs the interface's annotated calls. Being a
     * singleton, it is created once and shared by every consumer.
     */
    @Provides
    @Singleton
    fun activityApi(retrofit: Retrofit): ActivityApi = retrofit.create(ActivityApi::class.java)

    @Provides
    @Singleton
    fun pushApi(retrofit: Retrofit): PushApi = retrofit.create(PushApi::class.java)

    /**
     * AuthApi uses the same client, so a token still stored from an earlier session is attached to
     * auth requests as well.
     */
    @Provides
    @Singleton
    fun authApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun defectApi(retrofit: Retrofit): DefectApi = retrofit.create(DefectApi::class.java)

    @Provides
    @Singleton
    fun ratingApi(retrofit: Retrofit): RatingApi = retrofit.create(RatingApi::class.java)

    /** StoryApi `internal`, shuning uchun provayder ham internal. */
    @Provides
    @Singleton
    internal fun storyApi(retrofit: Retrofit): StoryApi = retrofit.create(StoryApi::class.java)

    @Provides
    @Singleton
    fun chatApi(retrofit: Retrofit): ChatApi = retrofit.create(ChatApi::class.java)

    /**
     * WorkApi paths start with a role segment, so the same proxy serves every role; the caller
     * picks the role for each request.
     */
    @Provides
    @Singleton
    fun workApi(retrofit: Retrofit): WorkApi = retrofit.create(WorkApi::class.java)

}

/** Repozitoriy interfeyslarini ularning amalga oshirilishiga bog'laydi. */
@Module
@InstallIn(SingletonComponent::class)
interface RepositoryModule {
    // --- repozitoriylar --------------------------------------------------
    @Binds
    fun profileRepository(impl: ProfileRepositoryImpl): ProfileRepository

    @Binds
    fun defectRepository(impl: DefectRepositoryImpl): DefectRepository

    @Binds
    fun ratingRepository(impl: RatingRepositoryImpl): RatingRepository

    @Binds
    fun storyRepository(impl: StoryRepositoryImpl): StoryRepository

    @Binds
    fun chatRepository(impl: ChatRepositoryImpl): ChatRepository

    /**
     * A new repository needs a binding here, or Hilt fails to build the graph at compile time.
     */
    @Binds
    fun workRepository(impl: WorkRepositoryImpl): WorkRepository

}
