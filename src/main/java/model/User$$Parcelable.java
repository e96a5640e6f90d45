/*
 * Converts a User to and from an Android Parcel. writeToParcel and the CREATOR each start a fresh
 * IdentityCollection and pass it to the static write and read methods. Those methods hand it on to
 * Section$$Parcelable and SocialNetwork$$Parcelable, so an object met twice is written once and
 * afterwards referenced by its key. read must consume values in exactly the order write emits
 * them; changing a field on one side only misaligns every later value.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$$Parcelable implements Parcelable, ParcelWrapper<User> {
  /**
   * Android finds this static field by the name CREATOR when rebuilding instances from a Parcel.
   */
  public static final Creator$$14 CREATOR = new Creator$$14();
  private User user;
  
  public User$$Parcelable(User user) {
    this.user = user;
  }
  
  /**
   * Reads one User in the layout that write produces. A key already in the collection means this
   * same instance was written earlier in the parcel, so that instance is returned instead of
   * building a copy.
   */
  public static User read(Parcel parcel, IdentityCollection collection) {
    int key = parcel.readInt();
    if(collection.containsKey(key)) {
      // A key that is reserved but not yet filled cannot be resolved to a finished object, so
      // reading stops with an exception.
      if(collection.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (User)collection.get(key);
    } else {
      // The slot is reserved and filled before any field is read, so a nested Section or
      // SocialNetwork that refers back to this user resolves to this same object.
      int noInner = collection.reserve();
      User user = new User();
      collection.put(noInner, user);
      user.profilePictureUrl = parcel.readString();
      user.userRegionCode = parcel.readString();
      ArrayList<String> viewHistory;
      int viewHistorySize = parcel.readInt();
      ArrayList<SocialNetwork> socialNetworks = null;
      // A negative size is the -1 that write emits for a null list, so null survives the round
      // trip, while a size of 0 gives an empty list instead.
      if(viewHistorySize < 0) {
        viewHistory = null;
      } else {
        viewHistory = new ArrayList<>(viewHistorySize);
        for(int i = 0; i < viewHistorySize; ++i) {
          viewHistory.add(parcel.readString());
        }
      }
      user.viewHistory = viewHistory;
      user.isLightThemeApplied = parcel.readInt() == 1;
      user.ftsDone = parcel.readInt() == 1;

      user.fullName = parcel.readString();
      user.lastActiveSection = parcel.readString();
      user.countryId = parcel.readString();
      int sectionsSize = parcel.readInt();
      ArrayList<Section> sections;
      if(sectionsSize < 0) {
        sections = null;
      } else {
        sections = new ArrayList<>(sectionsSize);
        for(int i = 0; i < sectionsSize; ++i) {
          sections.add(Section$$Parcelable.read(parcel, collection));
        }
      }
      user.sections = sections;
      user.maxSections = parcel.readInt();
      user.maxFeedsPerSection = parcel.readInt();
      int socialNetworksSize = parcel.readInt();
      if(socialNetworksSize >= 0) {
        socialNetworks = new ArrayList<>(socialNetworksSize);

        for(int i = 0; i < socialNetworksSize; ++i) {
          socialNetworks.add(SocialNetwork$$Parcelable.read(parcel, collection));
        }
      }
      user.socialNetworks = socialNetworks;
      user.id = parcel.readString();
      user.lastActiveFeed = parcel.readString();
      return user;
    }
  }

  /**
   * Writes the whole user, or only its key when this collection has already seen it. For a new
   * user, collection.put assigns the key that is written first, and read later uses that key to
   * find it.
   */
  public static void write(User user, Parcel parcel, int flags, IdentityCollection collection) {
    int key = collection.getKey(user);
    if(key != -1) {
      parcel.writeInt(key);
    } else {
      parcel.writeInt(collection.put(user));
      parcel.writeString(user.profilePictureUrl);
      parcel.writeString(user.userRegionCode);
      // For example, view history [a, b] is written as 2, a, b, and read rebuilds it with its
      // counted loop.
      if(user.viewHistory == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(user.viewHistory.size());
        Iterator i = user.viewHistory.iterator();
        while(i.hasNext()) {
          String key1 = (String)i.next();
          parcel.writeString(key1);
        }
      }
      parcel.writeInt(user.isLightThemeApplied ? 1:0);
      parcel.writeInt(user.ftsDone ? 1:0);
      parcel.writeString(user.fullName);
      parcel.writeString(user.lastActiveSection);
      parcel.writeString(user.countryId);
      if(user.sections == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(user.sections.size());
        // The loop body is empty; each Section is written in the update clause, once per element.
        for(Iterator i = user.sections.iterator(); i.hasNext(); Section$$Parcelable.write((Section)i.next(), parcel, flags, collection)) {
        }
      }
      parcel.writeInt(user.maxSections);
      parcel.writeInt(user.maxFeedsPerSection);
      if(user.socialNetworks == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(user.socialNetworks.size());
        for(Iterator i = user.socialNetworks.iterator(); i.hasNext(); SocialNetwork$$Parcelable.write((SocialNetwork)i.next(), parcel, flags, collection)) {
        }
      }
      parcel.writeString(user.id);
      parcel.writeString(user.lastActiveFeed);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public User getParcel() {
    return this.user;
  }
  
  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(this.user, parcel, flags, new IdentityCollection());
  }
  
  public static final class Creator$$14 implements android.os.Parcelable.Creator<User$$Parcelable> {
    @Override
    public User$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new User$$Parcelable(read(parcel, new IdentityCollection()));
    }
  
    @Override
    public User$$Parcelable[] newArray(int size) {
      return new User$$Parcelable[size];
    }
  }
}
