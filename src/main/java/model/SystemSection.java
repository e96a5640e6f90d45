package model;

import java.io.Serializable;

import org.parceler.Parcel;

/**
 * The backend's system-section marker of a Section. Nothing reads its content, so it carries none;
 * SystemSection$$Parcelable writes only its identity.
 */
@Parcel()
public class SystemSection implements Serializable {
    private static final long serialVersionUID = 1L;
}
