/*
 * Lets an Author travel through an Android Parcel by copying its four string fields with
 * InjectionUtil reflection. write and read must keep the same field order. It is used on its own
 * through writeToParcel and CREATOR, each with a fresh IdentityCollection, or nested from
 * Article$$Parcelable with the caller's collection. In the nested case, an Author shared by
 * several articles is written in full once and afterwards only as its identity number.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Author$$Parcelable implements Parcelable, ParcelWrapper<Author> {

  private Author author$$0;

  public Author$$Parcelable(Author author$$2) {
    author$$0 = author$$2;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(author$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(Author author$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    // -1 is treated as not yet written in this pass.
    int identity$$0 = identityMap$$0.getKey(author$$1);
    if (identity$$0 != -1) {
      // For a repeat only the identity number is written, and read returns the earlier instance
      // for it.
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(author$$1));
      // Wire order is profilePictureUrl, fullName, id, username, and read consumes the fields in
      // this order.
      parcel$$1.writeString(InjectionUtil.getField(String.class, Author.class, author$$1, "profilePictureUrl"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Author.class, author$$1, "fullName"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Author.class, author$$1, "id"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Author.class, author$$1, "username"));
    }
  }

  @Override
  public Author getParcel() {
    return author$$0;
  }

  public static final Parcelable.Creator<Author$$Parcelable> CREATOR = new Parcelable.Creator<Author$$Parcelable>() {
    @Override
    public Author$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new Author$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public Author$$Parcelable[] newArray(int size) {
      return new Author$$Parcelable[size];
    }
  };

  public static Author read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      // A reserved key means this Author is still being built further up the call chain.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Author) identityMap$$1.get(identity$$1);
    } else {
      int key = identityMap$$1.reserve();
      Author author$$3 = new Author();
      // Registered before its fields are read, so later references to this identity get this
      // instance.
      identityMap$$1.put(key, author$$3);
      InjectionUtil.setField(Author.class, author$$3, "profilePictureUrl", parcel$$3.readString());
      InjectionUtil.setField(Author.class, author$$3, "fullName", parcel$$3.readString());
      InjectionUtil.setField(Author.class, author$$3, "id", parcel$$3.readString());
      InjectionUtil.setField(Author.class, author$$3, "username", parcel$$3.readString());
      return author$$3;
    }
  }
}
