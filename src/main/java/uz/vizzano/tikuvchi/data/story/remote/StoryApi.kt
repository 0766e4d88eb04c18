/*
 * Declares the Retrofit endpoints for stories: the grouped list, a multipart upload, fetching,
 * deleting or listing viewers of one story, and adding or removing a reaction. Each call suspends
 * and returns the raw Response, so callers read the status code themselves.
 */
package uz.vizzano.tikuvchi.data.story.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import uz.vizzano.tikuvchi.data.story.model.StoryDto
import uz.vizzano.tikuvchi.data.story.model.StoryGroupDto
import uz.vizzano.tikuvchi.data.story.model.StoryReactionsResponse
import uz.vizzano.tikuvchi.data.story.model.StoryViewerDto

internal interface StoryApi {

    @GET("stories")
    suspend fun stories(): Response<List<StoryGroupDto>>

    /**
     * Multipart upload: the media part carries its own name and headers, and the caption part is
     * left out when it is null.
     */
    @Multipart
    @POST("stories")
    suspend fun create(
        @Part media: MultipartBody.Part,
        @Part("caption") caption: RequestBody? = null,
    ): Response<StoryDto>

    @GET("stories/{story}")
    suspend fun story(@Path("story") storyId: Int): Response<StoryDto>

    @DELETE("stories/{story}")
    suspend fun delete(@Path("story") storyId: Int): Response<Unit>

    @GET("stories/{story}/viewers")
    suspend fun viewers(@Path("story") storyId: Int): Response<List<StoryViewerDto>>

    /**
     * The emoji is sent as a JSON body, and the reply holds the story's reactions after the
     * change.
     */
    @POST("stories/{story}/reactions")
    suspend fun react(
        @Path("story") storyId: Int,
        @Body body: StoryReactionRequest,
    ): Response<StoryReactionsResponse>

    @DELETE("stories/{story}/reactions")
    suspend fun removeReaction(@Path("story") storyId: Int): Response<StoryReactionsResponse>
}
