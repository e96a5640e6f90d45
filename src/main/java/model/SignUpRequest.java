/*
 * Bundles the email, password and confirmation given at sign-up in public capitalised fields set
 * by the constructor.
 */
package model;

import java.io.Serializable;

public class SignUpRequest implements Serializable {
    public String Email;
    public String Password;
    public String ConfirmPassword;

    public SignUpRequest(String email, String password, String confirmedPassword) {
        Email = email;
        Password = password;
        ConfirmPassword = confirmedPassword;
    }
}
