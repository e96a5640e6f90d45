/*
 * Moves a WidgetData into and out of a Parcel with the same identity-key scheme as
 * Widget$$Parcelable: a key, then, only on first sight, the widgets list followed by the user
 * string. Each list element goes through Widget$$Parcelable's static read and write with the same
 * IdentityCollection, so a widget that appears more than once is stored once and restored as one
 * shared object.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class WidgetData$$Parcelable implements Parcelable, ParcelWrapper<WidgetData> {
  /**
   * Android finds the factory through this public static CREATOR field, so its name and type must
   * stay as they are.
   */
  public static final Creator$$15 CREATOR = new Creator$$15();

  public WidgetData$$Parcelable(WidgetData value) {
    widgetData = value;
  }

  public static WidgetData read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (model.WidgetData)identityMap.get(identity);
    }
    int id = identityMap.reserve();
    WidgetData instance = new WidgetData();
    identityMap.put(id, instance);

        // a negative size marks a null list
        int size = parcel.readInt();
        ArrayList<Widget> widgets;
        if (size < 0) {
            widgets = null;
        } else {
            // size is both the capacity and the element count. Zero yields an empty, non-null
            // list, so empty and null stay distinct after a round trip.
            widgets = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Passing the outer identityMap lets element keys refer to widgets already read
                // earlier in this parcel.
                widgets.add(Widget$$Parcelable.read(parcel, identityMap));
            }
        }
        InjectionUtil.setField(WidgetData.class, instance, "widgets", widgets);
        // user is read after the list because write emits it after the last widget.
        InjectionUtil.setField(WidgetData.class, instance, "user", (java.lang.String)parcel.readString());

    return instance;
  }

  public static void write(WidgetData instance, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(instance);
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(instance));

            // Mirrors read: -1 for a null list, otherwise the size followed by each element in
            // list order.
            if (InjectionUtil.getField(ArrayList.class, WidgetData.class, instance, "widgets") == null) {
                parcel.writeInt(-1);
            }
            else {
                parcel.writeInt(InjectionUtil.getField(ArrayList.class, WidgetData.class, instance, "widgets").size());
                for (model.Widget widget : (ArrayList<model.Widget>) InjectionUtil.getField(ArrayList.class, WidgetData.class, instance, "widgets")) {
                    Widget$$Parcelable.write(widget, parcel, flags, identityMap);
                }
            }
                    parcel.writeString((java.lang.String)InjectionUtil.getField(java.lang.String.class, WidgetData.class, instance, "user"));
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private WidgetData widgetData;

  @Override
  public WidgetData getParcel() {
    return widgetData;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new IdentityCollection per top-level write restarts the keys, matching the fresh map used
    // by createFromParcel.
    write(widgetData, parcel, flags, new IdentityCollection());
  }

  public static final class Creator$$15 implements Parcelable.Creator<WidgetData$$Parcelable> {
    @Override
    public WidgetData$$Parcelable createFromParcel(Parcel parcel) {
      return new WidgetData$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public WidgetData$$Parcelable[] newArray(int size) {
      return new WidgetData$$Parcelable[size];
    }
  }
}
