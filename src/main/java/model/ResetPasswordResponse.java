/*
 * Result of a password reset request: whether an email was sent and an error message, mapped from
 * JSON by Gson.
 */
package model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ResetPasswordResponse {
    @SerializedName("ErrorMessage")
    public String errorMessage;

    /**
     * A primitive boolean, so it reads false when the JSON omits the key.
     */
    @SerializedName("EmailSent")
    public boolean emailSent;

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isEmailSent() {
        return emailSent;
    }
}
