/*
 * Moves a Widget into and out of an Android Parcel through Widget$$Parcelable, the wrapper that
 * Parcelable APIs accept. write emits an identity key and then, only the first time an instance is
 * seen, its 26 fields in a fixed order. read consumes the key and returns an already-built
 * instance for a known key; otherwise it builds a new Widget and fills the same fields in the same
 * order. Fields are reached by name through Parceler's InjectionUtil, so private fields need no
 * setters. Both paths take the IdentityCollection as a parameter, which lets
 * WidgetData$$Parcelable reuse these static methods for nested widgets within one parcel.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Widget$$Parcelable implements Parcelable, ParcelWrapper<Widget> {
  /**
   * Android finds a Parcelable's factory through this public static CREATOR field, so it must keep
   * this name and type.
   */
  public static final Creator$$32 CREATOR = new Creator$$32();

  /**
   * Holds the value as given; writeToParcel later serializes it and getParcel hands it back.
   */
  public Widget$$Parcelable(Widget value) {
    widget = value;
  }

  /**
   * Must receive the same identityMap used for everything read earlier from this parcel, because
   * keys refer to instances registered in that map.
   */
  public static Widget read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known key means this widget was already read earlier in the same parcel, so the shared
    // instance is returned and no field data follows it in the stream.
    if (identityMap.containsKey(identity)) {
      // A key that is reserved but not yet filled points back at an object still under
      // construction, so reading stops with an exception instead of returning a half-built value.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (model.Widget)identityMap.get(identity);
    }
    // Reserving the key and storing the instance before any field is read means a later reference
    // to this key resolves to this same object.
    int id = identityMap.reserve();
    Widget instance = new Widget();
    identityMap.put(id, instance);

        // Fields are read in exactly the order write emits them. Adding, removing or moving a
        // field on only one side shifts every later value.
        InjectionUtil.setField(Widget.class, instance, "sectionIcon", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "loadType", (java.lang.String)parcel.readString());
        InjectionUtil.setField(Widget.class, instance, "sectionColor", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "feedIconUrl", (java.lang.String)parcel.readString());
        // Booleans travel as ints, and only 1 reads as true, so 0 or any other value gives false.
        InjectionUtil.setField(Widget.class, instance, "isActive", parcel.readInt() == 1);
        InjectionUtil.setField(Widget.class, instance, "sectionName", (java.lang.String)parcel.readString());
        InjectionUtil.setField(Widget.class, instance, "feedId", (java.lang.String)parcel.readString());
        InjectionUtil.setField(Widget.class, instance, "readOnScroll", parcel.readInt() == 1);
        InjectionUtil.setField(Widget.class, instance, "userEmail", (java.lang.String)parcel.readString());
        InjectionUtil.setField(Widget.class, instance, "numberOfArticles", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "sectionIconString", (java.lang.String)parcel.readString());
        InjectionUtil.setField(Widget.class, instance, "minuteOfUpdate", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "retryCounter", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "feedUrl", (java.lang.String)parcel.readString());
        InjectionUtil.setField(Widget.class, instance, "showWidgetTitle", parcel.readInt() == 1);
        InjectionUtil.setField(Widget.class, instance, "widgetId", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "shouldRefresh", parcel.readInt() == 1);
        InjectionUtil.setField(Widget.class, instance, "sectionId", (java.lang.String)parcel.readString());
        InjectionUtil.setField(Widget.class, instance, "numberOfStories", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "widgetTitle", (java.lang.String)parcel.readString());
        InjectionUtil.setField(Widget.class, instance, "widgetMessage", (java.lang.String)parcel.readString());
        InjectionUtil.setField(Widget.class, instance, "isFirstTimeSetup", parcel.readInt() == 1);
        InjectionUtil.setField(Widget.class, instance, "updateInterval", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "hourOfUpdate", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "downloadStatus", parcel.readInt());
        InjectionUtil.setField(Widget.class, instance, "sortContent", (java.lang.String)parcel.readString());

    return instance;
  }

  /**
   * Emits only the key when the instance already has one in identityMap, so a widget appearing
   * twice in one parcel is written once. Example: a list holding one widget twice produces its key
   * plus 26 fields, then just the key again, and read turns that second key back into the same
   * object.
   */
  public static void write(Widget instance, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(instance);
    // getKey returns -1 for an instance that is not yet in the map.
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        // put registers the instance and returns its new key. The key precedes the field data so
        // read can register the object before filling it.
        parcel.writeInt(identityMap.put(instance));

        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "sectionIcon"));
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "loadType"));
        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "sectionColor"));
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "feedIconUrl"));
        // true is written as 1 and false as 0, which matches the == 1 test in read.
        parcel.writeInt(InjectionUtil.getField(boolean.class,Widget.class,instance, "isActive")?1:0);
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "sectionName"));
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "feedId"));
        parcel.writeInt(InjectionUtil.getField(boolean.class,Widget.class,instance, "readOnScroll")?1:0);
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "userEmail"));
        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "numberOfArticles"));
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "sectionIconString"));
        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "minuteOfUpdate"));
        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "retryCounter"));
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "feedUrl"));
        parcel.writeInt(InjectionUtil.getField(boolean.class,Widget.class,instance, "showWidgetTitle")?1:0);
        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "widgetId"));
        parcel.writeInt(InjectionUtil.getField(boolean.class,Widget.class,instance, "shouldRefresh")?1:0);
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "sectionId"));
        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "numberOfStories"));
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "widgetTitle"));
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "widgetMessage"));
        parcel.writeInt(InjectionUtil.getField(boolean.class,Widget.class,instance, "isFirstTimeSetup")?1:0);
        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "updateInterval"));
        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "hourOfUpdate"));
        parcel.writeInt(InjectionUtil.getField(int.class, Widget.class, instance, "downloadStatus"));
        parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, Widget.class, instance, "sortContent"));
    }
  }

  @Override
  public int describeContents() {
    // Zero declares that the parcel contents hold no file descriptors.
    return 0;
  }

  /**
   * The wrapped widget, set once by the constructor and never replaced.
   */
  private Widget widget;

  @Override
  public Widget getParcel() {
    return widget;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A fresh IdentityCollection per call makes each top-level parcel self-contained: keys start
    // over, and nothing from an earlier parcel is referenced.
    write(widget, parcel, flags, new IdentityCollection());
  }

  /**
   * Each createFromParcel reads with its own new IdentityCollection, mirroring writeToParcel, so
   * keys line up between the two sides.
   */
  public static final class Creator$$32 implements Parcelable.Creator<Widget$$Parcelable> {
    @Override
    public Widget$$Parcelable createFromParcel(Parcel parcel) {
      return new Widget$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Widget$$Parcelable[] newArray(int size) {
      // Returns an array of nulls of the requested size, as Parcelable.Creator requires when typed
      // arrays are unparceled.
      return new Widget$$Parcelable[size];
    }
  }
}
