/*
 * Parceler wrapper that carries a GoogleCategory through an Android Parcel. writeToParcel and
 * CREATOR each start a fresh IdentityCollection and hand off to the static write and read methods.
 * Those two exchange an int identity key followed by six strings in one fixed order. The key lets
 * an instance already seen in the same pass travel as a back-reference instead of a second copy.
 */
package model.GoogleAlert;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GoogleCategory$$Parcelable implements Parcelable, ParcelWrapper<GoogleCategory>
{
  public static final Creator$$10 CREATOR = new Creator$$10();
  private GoogleCategory googleCategory$$0;

  public GoogleCategory$$Parcelable(GoogleCategory category)
  {
    this.googleCategory$$0 = category;
  }

  /**
   * A key already in the collection returns the shared instance, but a key that is only reserved
   * belongs to an object still under construction, so reading throws. A new object is registered
   * before its fields are read, and the fields are then read in write's order. Changing the order
   * on either side shifts strings into the wrong fields.
   */
  public static GoogleCategory read(Parcel parcel, IdentityCollection identityCollection)
  {
    int key = parcel.readInt();
    if (identityCollection.containsKey(key))
    {
      if (identityCollection.isReserved(key))
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (GoogleCategory)identityCollection.get(key);
    }
    int reservation = identityCollection.reserve();
    GoogleCategory category = new GoogleCategory();
    identityCollection.put(reservation, category);
    category.siteUrl = parcel.readString();
    category.articleType = parcel.readString();
    category.query = parcel.readString();
    category.id = parcel.readString();
    category.title = parcel.readString();
    category.rssUrl = parcel.readString();
    return category;
  }

  public static void write(GoogleCategory category, Parcel parcel, int flags, IdentityCollection identityCollection)
  {
    int key = identityCollection.getKey(category);
    // A result of -1 means this category is not yet in the collection. A repeat writes only its
    // existing key, which read resolves back to the same object.
    if (key != -1)
    {
      parcel.writeInt(key);
      return;
    }
    parcel.writeInt(identityCollection.put(category));
    parcel.writeString(category.siteUrl);
    parcel.writeString(category.articleType);
    parcel.writeString(category.query);
    parcel.writeString(category.id);
    parcel.writeString(category.title);
    parcel.writeString(category.rssUrl);
  }

  public int describeContents()
  {
    return 0;
  }

  public GoogleCategory getParcel()
  {
    return this.googleCategory$$0;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    write(this.googleCategory$$0, parcel, flags, new IdentityCollection());
  }

  public static final class Creator$$10
    implements Parcelable.Creator<GoogleCategory$$Parcelable>
  {
    public GoogleCategory$$Parcelable createFromParcel(Parcel parcel)
    {
      return new GoogleCategory$$Parcelable(GoogleCategory$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public GoogleCategory$$Parcelable[] newArray(int size)
    {
      return new GoogleCategory$$Parcelable[size];
    }
  }
}
