/*
 * An image id and its URL, filled from JSON by Gson.
 */
package model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel public class ImageResponse
{
    @SerializedName("ImageId") public String imageId;
    @SerializedName("ImageUrl") public String imageUrl;
}
