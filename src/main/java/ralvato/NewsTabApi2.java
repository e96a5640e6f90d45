/*
 * Retrofit 2 service for feed reading, full articles and password reset. Each method returns an
 * unexecuted Call, which the caller runs with execute() or enqueue(). Because the paths have no
 * leading slash, they resolve relative to the path of the base URL.
 */
package ralvato;

import model.Article;
import model.ChangePasswordResponse;
import model.FeedsDataResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Paging calls send pageSize and currentPage as query values. Retrofit 2 leaves out a query
 * parameter whose argument is null, so a null underscore String drops that parameter from the URL,
 * while any other value is appended as given.
 */
public interface NewsTabApi2 {
    /**
     * Get Single Feed Data
     */
    @GET("feed/readsinglefeed")
    Call<FeedsDataResponse> getSingleFeedData(@Query("feedId") String feedId,
            @Query("feedUrl") String feedUrl, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage,
            @Query("_") String query);

    /**
     * Get multiple feed data
     */
    @GET("feed/readmultiplefeeds")
    Call<FeedsDataResponse> getMultipleFeedData(@Query("feedUrlHashes") String feedUrlHashes,
            @Query("pageSize") int pageSize, @Query("currentPage") int currentPage,
            @Query("_") String query);

    /**
     * Get trending feed data
     */
    @GET("feed/gettrendings")
    Call<FeedsDataResponse> getTrendingFeedData(@Query("feedUrlHashes") String feedUrlHashes,
            @Query("size") int size, @Query("_") String query);

    /**
     * get full article data
     */
    @GET("feed/readfullarticle")
    Call<Article> getFullArticleData(@Query("articleUrl") String articleUrl,
            @Query("feedUrl") String feedUrl);

    /**
     * Reset Password
     */
    @GET("auth/changepassword")
    Call<ChangePasswordResponse> resetPassword(@Query("newPassword") String newPassword,
            @Query("payload") String payload);

}
