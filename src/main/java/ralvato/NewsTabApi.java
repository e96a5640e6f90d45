/*
 * Declares the HTTP endpoints of the news service for Retrofit 1, which builds the implementation
 * at runtime from these annotations. Every method returns void and takes a Callback as its last
 * parameter, so each call is asynchronous and its result or failure arrives on that callback.
 * @Path fills {name} segments, @Query appends URL parameters, @Field sends form pairs under
 * @FormUrlEncoded, @Part sends multipart pieces and @Body sends an object through the converter.
 * The nested MY_DELETE annotation adds a DELETE that, unlike Retrofit's own @DELETE, may carry a
 * body.
 */
package ralvato;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import model.AddCustomSectionRequest;
import model.Article;
import model.ChangePasswordResponse;
import model.FeedRenameResponse;
import model.FeedsResponse;
import model.GoogleAlert.GoogleAlertResponse;
import model.GoogleAlert.GoogleCategory;
import model.ImageResponse;
import model.InitialData;
import model.InitialPostData;
import model.OrderItems;
import model.OtherFeedData;
import model.ResetPasswordResponse;
import model.RssSearchResponse;
import model.SearchResponse;
import model.Section;
import model.SectionsAndFeedsToDiscard;
import model.ShareUrlRequest;
import model.ShareUrlResponse;
import model.SignInResponse;
import model.SocialAccountResponse;
import model.SubSection;
import model.TwitterSearchTag;
import model.UpdateTopResults;
import model.UsStates;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.RestMethod;
import retrofit.mime.TypedFile;

/**
 * The Callback's type argument picks the conversion: Callback<Response> hands over the raw
 * Response unconverted, while other types are parsed from the body by the converter. Methods may
 * share a name or a path: the one-string resetPassword calls forgotpassword and the two-string one
 * calls changepassword, while addSection and addExtensionSection post to the same section/{id}
 * path, the latter adding an nid query. Non-string arguments become text, so getSectionsByRegion
 * with edition true ends its path in /true, and getFeedsByQuery with skipRecords 20 sends
 * skipRecords=20. With Retrofit's Android defaults, callbacks run on the main thread.
 */
public interface NewsTabApi {
    /**
     * Sign In
     */
    @FormUrlEncoded
    @POST("/token")
    void signIn(@Field("grant_type") String grantType, @Field("username") String username,
            @Field("password") String password, Callback<SignInResponse> callback);

    /**
     * Sign Up
     */
    @GET("/api/auth/register")
    void signUp(@Query("Email") String email, @Query("ConfirmPassword") String confirmPassword,
            @Query("Password") String password, Callback<Response> callback);

    /**
     * Get Feeds Data
     */
    @GET("/api/feeds/GetByFeedUrl")
    void getByFeedUrl(@Query("feedUrl") String feedUrl, Callback<FeedsResponse> callback);

    /**
     * Get Initial Data
     */
    @Headers("X-Client: Android")
    @GET("/api/global/get/initialdata")
    void getInitialData(Callback<InitialData> callback);

    /**
     * Remove Feed
     */
    @POST("/api/apirss/RemoveFeedFromSection")
    void removeFeed(Callback<String> callback);

    /**
     * Get Tab Section By Region
     */
    @GET("/api/global/get/sectionsbyregion/{region}/{edition}")
    void getSectionsByRegion(@Path("region") String region, @Path("edition") boolean edition,
            Callback<ArrayList<Section>> callback);

    /**
     * Add Extension Section
     */
    @POST("/api/global/post/section/{id}")
    void addExtensionSection(@Path("id") String id, @Query("nid") String nid,
            Callback<Section> callback);

    /**
     * Generate OPML file token
     */
    @POST("/api/global/GenerateOpmlFileToken")
    void generateOpmlFileToken(Callback<String> callback);

    /**
     * Check Google News Location
     */
    @GET("/api/global/get/checkgooglenewslocation")
    void checkGoogleNewsLocation(@Query("location") String location,
            @Query("edition") String edition, Callback<String> callback);

    /**
     * Get Feeds By Url
     */
    @GET("/api/apirss/FeedsFromUrl")
    void getFeedsByUrl(Callback<ArrayList<RssSearchResponse>> callback);

    /**
     * Change Password
     */
    @GET("/api/auth/setnewpassword")
    void changePassword(@Query("oldPassword") String oldPassword,
            @Query("newPassword") String newPassword, Callback<String> callback);

    /**
     * Get Local Publishers
     */
    @GET("/api/feeds/GetPublisherByRegion")
    void getLocalPublishers(@Query("region") String region,
            Callback<List<SearchResponse>> callback);

    /**
     * Get Twitter Lists
     */
    @GET("/api/twitter/get/mylists/{id}")
    void getTwitterLists(@Path("id") String id,
            Callback<ArrayList<SubSection>> callback);

    /**
     * Get Twitter Search Tags
     */
    @GET("/api/twitter/get/getsearchtags/{tag}")
    void getTwitterSearchTags(@Path("tag") String tag,
            Callback<ArrayList<TwitterSearchTag>> callback);

    /**
     * Get Top 20 Twitter Data
     */
    @GET("/api/twitter/get/{path}/20")
    void getTop20TwitterData(@Path("path") String path, Callback<OtherFeedData> callback);

    /**
     * Get Normal Twitter Data
     */
    @GET("/api/twitter/get/{path}/20/X/{id}")
    void getNormalTwitterData(@Path("path") String path, @Path("id") String id,
            Callback<OtherFeedData> callback);

    /**
     * Get List Twitter Data
     */
    @GET("/api/twitter/get/listfeed/20/X/{id}/{path}")
    void getListTwitterData(@Path("path") String path, @Path("id") String id,
            Callback<OtherFeedData> callback);

    /**
     * Get Twitter Tagged Data
     */
    @GET("/api/twitter/get/{tagType}/20/X/{id}/{path}")
    void getTwitterTaggedData(@Path("tagType") String tagType, @Path("id") String id,
            @Path("path") String path, Callback<OtherFeedData> callback);

    /**
     * Get Search Suggestions
     */
    @GET("/api/feeds/suggestions")
    void getSearchSuggestions(@Query("query") String query, Callback<List<SearchResponse>> callback);

    /**
     * Get Google Alert Feeds New
     */
    @GET("/api/global/get/googlenewsfeeds")
    void getGoogleNewsFeedsNew(@Query("query") String query,
            @Query("edition") String edition, Callback<GoogleAlertResponse> callback);

    /**
     * Google News Categories
     */
    @GET("/api/global/get/googlenewscategories")
    void getGoogleNewsCategories(@Query("subCategories") boolean query,
            @Query("edition") String edition, @Query("skipRecords") int skipRecords,
            @Query("takeRecords") int takeRecords, Callback<ArrayList<GoogleCategory>> callback);

    /**
     * Discard OPML Data
     */
    @MY_DELETE("/api/global/discard")
    @Headers({
            "Content-Type: application/json"
    })
    void discardOpmlDataImport(@Body SectionsAndFeedsToDiscard sectionsAndFeedsToDiscard,
            Callback<String> callback);

    /**
     * Facebook'S Request To Send An Email
     */
    @GET("/api/auth/addemail")
    void addFacebookEmail(@Query("emailAddress") String query, @Query("oldEmail") String oldEmail,
            Callback<Response> callback);

    /**
     * Reset Password
     */
    @GET("/api/auth/forgotpassword")
    void resetPassword(@Query("email") String query, Callback<ResetPasswordResponse> callback);

    /**
     * Set New Password With Reset Payload
     */
    @GET("/api/auth/changepassword")
    void resetPassword(@Query("newPassword") String newPassword, @Query("payload") String payload,
            Callback<ChangePasswordResponse> callback);

    /**
     * Change Old Email With New Email
     */
    @GET("/api/auth/setnewemail")
    void changeEmail(@Query("newEmail") String query, @Query("oldPassword") String oldPassword,
            Callback<String> callback);

    /**
     * Get Creation Local Account
     */
    @GET("/api/auth/createlocalaccount")
    void createLocalAccount(@Query("email") String email, @Query("password") String password,
            Callback<String> callback);

    /**
     * Get Popular Publishers
     */
    @GET("/api/feeds/getpopular")
    void getPopularPublishers(Callback<List<SearchResponse>> callback);

    /**
     * Get Search By Query
     */
    @GET("/api/feeds/search")
    void getFeedsByQuery(@Query("query") String query, @Query("searchType") int searchName,
            @Query("skipRecords") int skipRecords, @Query("takeRecords") int takeRecords,
            Callback<FeedsResponse> callback);

    /**
     * Save User Region
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/api/ApiGlobal/SaveUserRegion")
    void saveUserRegion(@Query("userId") String userId, @Query("countryId") String countryId,
            Callback<String> callback);

    /**
     * Add New Custom Section
     */
    @POST("/api/global/post/section")
    void addNewSection(@Body AddCustomSectionRequest addCustomSectionRequest,
            Callback<Section> callback);

    /**
     * Add Special Social Feed
     */
    @POST("/api/{socialSection}/post/specialfeed/{tagType}/{sectionId}/{name}")
    void addSpecialSocialFeed(@Path("socialSection") String socialSection,
            @Path("tagType") String tagType, @Path("sectionId") String sectionId,
            @Path("name") String name, Callback<SubSection> callback);

    /**
     * Add Section
     */
    @POST("/api/global/post/section/{id}")
    void addSection(@Path("id") String id, Callback<Section> callback);

    /**
     * Add to Section
     */
    @POST("/api/apirss/AddFeedToSection")
    void addFeedToSection(Callback<SubSection> callback);

    @POST("/api/{account}/disconnect")
    void disconnectSocial(@Path("account") String account, Callback<String> callback);

    /**
     * Remove Special Feed
     */
    @DELETE("/api/global/delete/specialfeed/{sectionId}/{feedId}/")
    void removeSpecialFeed(@Path("sectionId") String sectionId, @Path("feedId") String feedId,
            Callback<String> callback);

    /**
     * Rename Section's Name
     */
    @GET("/api/global/post/section/{id}/{name}/{color}")
    void renameSection(@Path("id") String id, @Path("name") String name, @Path("color") String color,
            Callback<Section> callback);

    /**
     * Rename Feed's Name
     */
    @POST("/api/apirss/RenameFeed")
    void renameFeed(@Query("sectionId") String sectionId, @Query("feedId") String feedId,
            @Query("name") String name, Callback<FeedRenameResponse> callback);

    /**
     * Remove Section
     */
    @DELETE("/api/global/delete/section/{id}")
    void removeSection(@Path("id") String id, Callback<Section> callback);

    /**
     * Sign Up
     */
    @GET("/api/auth/exchangetoken")
    void registerSocialAccount(@Query("externalAccessToken") String externalAccessToken,
            @Query("externalUserId") String externalUserId, @Query("email") String email,
            @Query("profileImage") String profileImage, @Query("fullName") String fullName,
            @Query("providerId") int providerId, @Query("secret") String secret,
            @Query("username") String username, @Query("emailGenerated") boolean emailGenerated,
            Callback<SocialAccountResponse> callback);

    /**
     * Upload OPML File
     */
    @Multipart
    @POST("/api/global/uploadOpmlFile")
    void uploadOpmlFile(@Part("UploadedOpml") TypedFile picture,
            Callback<ArrayList<Section>> callback);

    /**
     * Upload Photo For User Profile
     */
    @Multipart
    @POST("/api/global/setprofileimage")
    void uploadPhoto(@Part("file") TypedFile picture,
            Callback<ArrayList<ImageResponse>> callback);

    /**
     * POST whose only input is the id path segment, so id "7" sends the request to
     * /api/global/useprofileimage/7. Unlike uploadPhoto above, which sends an image file as the
     * multipart part named file and gets a list of ImageResponse back, this call sends no file and
     * no body. Its Callback<String> receives the converter's reading of the reply.
     */
    @POST("/api/global/useprofileimage/{id}")
    void selectUserProfileImage(@Path("id") String id, Callback<String> callback);

    /**
     * Update Top Feeds
     */
    @GET("/api/Feed/updatefeeds")
    void updateTopFeeds(@Query("feedUrlHashes") String query,
            Callback<UpdateTopResults> callback);

    /**
     * Delete Account
     */
    @DELETE("/api/global/delete/user")
    void deleteAccount(Callback<Response> callback);

    /**Get Section By Extension Id
     */
    @GET("/api/global/get/sectionbyextensionid/{ext_id}")
    void getSectionByExtId(@Path("ext_id") String extId,
            Callback<Section> callback);

    /**
     * Set Layout
     */
    @POST("/api/global/post/layout")
    void setLayout(Callback<Response> callback);

    /**
     * Reorder Sections
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/api/global/post/sections/order")
    void reorderSections(@Body OrderItems orderItems, Callback<Boolean> callback);

    /**
     * Reorder Feeds
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/api/global/post/feeds/order")
    void reorderFeeds(@Body OrderItems orderItems, Callback<ArrayList<SubSection>> callback);

    /**
     * Set Theme
     */
    @POST("/api/ApiGlobal/SaveUserSettings")
    void setTheme(@Query("userId") String userId, @Query("setting") String setting,
            @Query("value") String value, Callback<Response> callback);

    /**
     * Un Pin Article
     */
    @DELETE("/api/global/delete/pin/{id}")
    void unPinItem(@Path("id") String id, Callback<String> callback);

    /**
     * Pin Article
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/api/global/post/pin/0")
    void pinItem(@Body Article article, Callback<String> callback);

    /**
     * Get Pinned Data
     */
    @GET("/api/global/get/pinned/20/X/X")
    void getPinnedData(@Query("_") int timestamp, Callback<OtherFeedData> callback);

    /**
     * Get Us States
     */
    @GET("/api/global/get/usstates")
    void getUsSates(Callback<UsStates> callback);

    /**
     * Update Last Active Section
     */
    @POST("/api/global/post/lastactivesection/{id}")
    void lastActiveSection(@Path("id") String id, Callback<String> callback);

    /**
     * Share Url
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/api/global/post/shareurl")
    void getShareUrl(@Body ShareUrlRequest shareUrlRequest, Callback<ShareUrlResponse> callback);

    /**
     * Update Last Active Feed
     */
    @POST("/api/global/post/lastactivefeed/{sectionId}/{feedId}")
    void lastActiveFeed(@Path("sectionId") String sectionId, @Path("feedId") String feedId,
            Callback<Response> callback);

    /**
     * Save Read Article Alias
     */
    @POST("/api/global/post/read/{alias}/{feedId}")
    void postArticleAlias(@Path("alias") String alias, @Path("feedId") String feedId,
            Callback<String> callback);

    /**
     * Delete Read Article Alias
      */
    @DELETE("/api/global/delete/read/{alias}")
    void deleteArticleAlias(@Path("alias") String alias, Callback<String> callback);

    /**
     * Save Extesion Intitial Data
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/api/global/post/extensioninitialdata/{id}")
    void postExtensionInitialData(@Body InitialPostData initialPostData, @Path("id") String id,
            Callback<Response> callback);

    /**
     * Sends an InitialPostData as the request body to the global initialdata path, and the
     * Content-Type header declares that body as JSON. postExtensionInitialData sends the same body
     * type but adds an id segment under an extensioninitialdata path. Because the callback type is
     * Response, Retrofit skips conversion and the caller gets the status, headers and raw body. A
     * non-2xx status still arrives through the callback's failure method, not its success method.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/api/global/post/initialdata")
    void postInitialData(@Body InitialPostData initialPostData,
            Callback<Response> callback);

    /**
     * GET with no parameters or headers of its own. Its Callback<Response> receives the raw
     * Response, so no model class is involved. The caller reads the reply from the response body
     * itself, for example through getBody() and its input stream, and must handle any parsing
     * errors there rather than relying on the converter.
     */
    @GET("/api/global/get/colors")
    void getColors(Callback<Response> callback);

    /**
     * Send Feedback
     */
    @POST("/applications/{id}/submit")
    public void postFeedback(@Path("id") int id, @Query("key") String apiKey, @Query("email") String email,
            @Query("message") String msg, @Query("properties") String supportData, Callback<Response> callback);

    /**
     * DELETE request that carries a body
     */
    @Target(ElementType.METHOD)
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @RestMethod(value = "DELETE", hasBody = true)
    @interface MY_DELETE {
        String value();
    }

}
