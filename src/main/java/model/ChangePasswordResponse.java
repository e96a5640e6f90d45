/*
 * Holds the result of a password change as three public fields, which Gson fills from the JSON
 * keys named in SerializedName. The Parcel annotation pairs the class with
 * ChangePasswordResponse$$Parcelable, which reads and writes these fields directly rather than
 * through the accessors.
 */
package model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ChangePasswordResponse {

    @SerializedName("ErrorMessage")
    public String errorMessage;

    @SerializedName("PasswordChanged")
    public boolean passwordChanged;

    @SerializedName("RedirectSignInUrl")
    public String redirectSignInUrl;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRedirectSignInUrl() {
        return redirectSignInUrl;
    }

    public boolean isPasswordChanged() {
        return passwordChanged;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setPasswordChanged(boolean passwordChanged) {
        this.passwordChanged = passwordChanged;
    }

    public void setRedirectSignInUrl(String redirectSignInUrl) {
        this.redirectSignInUrl = redirectSignInUrl;
    }
}
