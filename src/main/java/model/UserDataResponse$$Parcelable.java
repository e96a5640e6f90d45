/*
 * Converts a UserDataResponse to and from an Android Parcel, following the same scheme as the User
 * wrapper. writeToParcel and CREATOR each start a new IdentityCollection. The static write and
 * read methods share that collection with Section$$Parcelable, so repeated instances are written
 * as keys. Values go in a fixed order that read must follow: identity key, region code, social
 * network names, id, then sections.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserDataResponse$$Parcelable implements Parcelable, ParcelWrapper<UserDataResponse> {
  public static final Creator$$6 CREATOR = new Creator$$6();
  private UserDataResponse userDataResponse;
  
  public UserDataResponse$$Parcelable(UserDataResponse userDataResponse) {
    this.userDataResponse = userDataResponse;
  }
  
  /**
   * Returns the earlier instance when its key was already read. Otherwise it creates the response,
   * registers it under a reserved key before reading any field, and then reads the fields in
   * write's order.
   */
  public static UserDataResponse read(Parcel parcel, IdentityCollection collection) {
    int key = parcel.readInt();
    if(collection.containsKey(key)) {
      if(collection.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (UserDataResponse)collection.get(key);
    } else {
      int noInner = collection.reserve();
      UserDataResponse response = new UserDataResponse();
      collection.put(noInner, response);
      response.userRegionCode = parcel.readString();
      ArrayList<String> socialNetworks;
      int socialNetworksSize = parcel.readInt();
      ArrayList<Section> sections = null;
      // Size -1 means write saw null. Any other size is read as that many strings, so 0 yields an
      // empty list.
      if(socialNetworksSize < 0) {
        socialNetworks = null;
      } else {
        socialNetworks = new ArrayList<>(socialNetworksSize);
        for(int i = 0; i < socialNetworksSize; ++i) {
          socialNetworks.add(parcel.readString());
        }
      }
      response.socialNetworks = socialNetworks;
      response.id = parcel.readString();
      int sectionsSize = parcel.readInt();
      // Sections are full objects, read through Section$$Parcelable with the same collection, so a
      // shared section comes back as one instance.
      if(sectionsSize >= 0) {
        sections = new ArrayList<>(sectionsSize);
        for(int i = 0; i < sectionsSize; ++i) {
          sections.add(Section$$Parcelable.read(parcel, collection));
        }
      }
      response.sections = sections;
      return response;
    }
  }
  
  public static void write(UserDataResponse userDataResponse, Parcel parcel, int flags, IdentityCollection collection) {
    int key = collection.getKey(userDataResponse);
    // -1 means the response is not yet in this collection; otherwise only its key is written, and
    // read returns the earlier object.
    if(key!=-1) {
      parcel.writeInt(key);
    } else {
      parcel.writeInt(collection.put(userDataResponse));
      parcel.writeString(userDataResponse.userRegionCode);
      if(userDataResponse.socialNetworks == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(userDataResponse.socialNetworks.size());
        Iterator i = userDataResponse.socialNetworks.iterator();
        while(i.hasNext()) {
          String key1 = (String)i.next();
          parcel.writeString(key1);
        }
      }
      parcel.writeString(userDataResponse.id);
      if(userDataResponse.sections == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(userDataResponse.sections.size());
        // The loop body is empty; each section is written in the update clause.
        for(Iterator i = userDataResponse.sections.iterator(); i.hasNext(); Section$$Parcelable.write((Section)i.next(), parcel, flags, collection)) {
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public UserDataResponse getParcel() {
    return this.userDataResponse;
  }
  
  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(this.userDataResponse, parcel, flags, new IdentityCollection());
  }
  
  public static final class Creator$$6 implements android.os.Parcelable.Creator<UserDataResponse$$Parcelable> {
    @Override
    public UserDataResponse$$Parcelable createFromParcel(android.os.Parcel parcel) {
      // A fresh collection per parcel keeps keys from one parcel from affecting another.
      return new UserDataResponse$$Parcelable(read(parcel, new IdentityCollection()));
    }
  
    @Override
    public UserDataResponse$$Parcelable[] newArray(int size) {
      return new UserDataResponse$$Parcelable[size];
    }
  }
}
