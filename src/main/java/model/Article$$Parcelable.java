/*
 * Lets an Article travel through an Android Parcel by copying its fields one by one with
 * InjectionUtil's reflective getField and setField. The parcel carries no field names, so write
 * and read must list the same fields in the same order with matching types. An IdentityCollection
 * is shared through one whole write or read, so an instance met a second time is written as its
 * identity number alone. The nested Author goes through Author$$Parcelable with that same
 * collection. writeToParcel and CREATOR start each top-level pass with a fresh collection, and
 * getParcel returns the wrapped Article.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Article$$Parcelable implements Parcelable, ParcelWrapper<Article> {

  /**
   * The wrapped Article. writeToParcel serializes it, and getParcel returns the same reference.
   */
  private Article article$$0;

  public Article$$Parcelable(Article article$$2) {
    article$$0 = article$$2;
  }

  @Override
  public int describeContents() {
    // Zero means the wrapped data holds no special objects such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // A new IdentityCollection for each top-level write, so identity numbers start over in every
    // parcel.
    write(article$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Writes one Article into the stream. The caller's identity map is threaded through so that
   * references shared with the nested Author, or with other objects written in the same pass, are
   * emitted once and later referred to by number.
   */
  public static void write(Article article$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    // The code takes -1 to mean this instance has not been written yet in this pass.
    int identity$$0 = identityMap$$0.getKey(article$$1);
    if (identity$$0 != -1) {
      // Only the number is written for a repeat. read finds it already in its map and returns the
      // object it built earlier, so shared references stay shared.
      parcel$$1.writeInt(identity$$0);
    } else {
      // put registers the instance and yields the identity number written ahead of the fields.
      // read reserves its keys in the same sequence, so the numbers line up on both sides.
      parcel$$1.writeInt(identityMap$$0.put(article$$1));
      // The field order from here on is the wire format and must match read exactly. For example,
      // moving one writeString changes what every later readString returns.
      parcel$$1.writeInt(InjectionUtil.getField(int.class, Article.class, article$$1, "itemType"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "urlToFullArticle"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "simplifiedSummary"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "fullArticleText"));
      // Booleans travel as int 1 or 0 and read turns them back with == 1, so true becomes 1 and
      // comes back as true.
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "isImageTimerTriggerd") == true ? 1 : 0);
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "isImageTimerExpired") == true ? 1 : 0);
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "description"));
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "isGoogleArticle") == true ? 1 : 0);
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "title"));
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "isRtlSwaped") == true ? 1 : 0);
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "markAsRead") == true ? 1 : 0);
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "isImageGone") == true ? 1 : 0);
      // rsr is a double and must pair with readDouble at the same position in read.
      parcel$$1.writeDouble(InjectionUtil.getField(double.class, Article.class, article$$1, "rsr"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "imageUrlReal"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "dateCreated"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "videoUrl"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "htmlTitle"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "feedId"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "imageUrl"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "alias"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "id"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "otherParams"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "thumbnailUrl"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "externalUrl"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "feedUrl"));
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "fullHtmlParsed") == true ? 1 : 0);
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "isPinned") == true ? 1 : 0);
      // The author is written inline in the same stream, between isPinned and authorUsername, and
      // with the same identity map. read must call Author$$Parcelable.read at exactly this point.
      Author$$Parcelable.write(InjectionUtil.getField(Author.class, Article.class, article$$1, "author"), parcel$$1, flags, identityMap$$0);
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "authorUsername"));
      // index is parceled here, which is why read can overwrite the value the Article constructor
      // assigns.
      parcel$$1.writeInt(InjectionUtil.getField(int.class, Article.class, article$$1, "index"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "pubDate"));
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "isImageBinded") == true ? 1 : 0);
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "relatedArticles"));
      // customOrder is a long, so it pairs with readLong. A mismatched width would shift every
      // later field.
      parcel$$1.writeLong(InjectionUtil.getField(long.class, Article.class, article$$1, "customOrder"));
      parcel$$1.writeInt(InjectionUtil.getField(boolean.class, Article.class, article$$1, "isThumbnailImageBinded") == true ? 1 : 0);
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "favIconUrl"));
      parcel$$1.writeString(InjectionUtil.getField(String.class, Article.class, article$$1, "thumbnailUrlReal"));
    }
  }

  @Override
  public Article getParcel() {
    // Returns the held instance itself, not a copy.
    return article$$0;
  }

  /**
   * Android looks up this static CREATOR to rebuild wrappers from a parcel.
   */
  public static final Parcelable.Creator<Article$$Parcelable> CREATOR = new Parcelable.Creator<Article$$Parcelable>() {
    @Override
    public Article$$Parcelable createFromParcel(Parcel parcel$$2) {
      // Decodes with a fresh IdentityCollection, mirroring writeToParcel.
      return new Article$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public Article$$Parcelable[] newArray(int size) {
      return new Article$$Parcelable[size];
    }
  };

  /**
   * Reads one Article back, consuming values in the same order write produced them.
   */
  public static Article read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    // The first int is always the identity number written by write.
    int identity$$1 = parcel$$3.readInt();
    // A known identity is either an object still under construction or one already finished.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        // A reserved key means the object with this identity is still being built further up the
        // call chain.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      // A finished object is returned as is. If two articles shared an Author, both get the same
      // Author instance back.
      return (Article) identityMap$$1.get(identity$$1);
    } else {
      // The key is reserved before construction, so it matches the number write assigned to this
      // instance in order.
      int key = identityMap$$1.reserve();
      // The no-arg constructor also assigns an index from AppController. The parceled index read
      // below replaces it.
      Article article$$3 = new Article();
      // The empty instance is registered before its fields are read. A nested reference to this
      // identity then resolves to this object instead of being read again.
      identityMap$$1.put(key, article$$3);
      // Each setField consumes the next value in the order write emitted it.
      InjectionUtil.setField(Article.class, article$$3, "itemType", parcel$$3.readInt());
      InjectionUtil.setField(Article.class, article$$3, "urlToFullArticle", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "simplifiedSummary", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "fullArticleText", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "isImageTimerTriggerd", parcel$$3.readInt() == 1);
      InjectionUtil.setField(Article.class, article$$3, "isImageTimerExpired", parcel$$3.readInt() == 1);
      InjectionUtil.setField(Article.class, article$$3, "description", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "isGoogleArticle", parcel$$3.readInt() == 1);
      InjectionUtil.setField(Article.class, article$$3, "title", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "isRtlSwaped", parcel$$3.readInt() == 1);
      InjectionUtil.setField(Article.class, article$$3, "markAsRead", parcel$$3.readInt() == 1);
      InjectionUtil.setField(Article.class, article$$3, "isImageGone", parcel$$3.readInt() == 1);
      InjectionUtil.setField(Article.class, article$$3, "rsr", parcel$$3.readDouble());
      InjectionUtil.setField(Article.class, article$$3, "imageUrlReal", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "dateCreated", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "videoUrl", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "htmlTitle", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "feedId", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "imageUrl", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "alias", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "id", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "otherParams", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "thumbnailUrl", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "externalUrl", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "feedUrl", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "fullHtmlParsed", parcel$$3.readInt() == 1);
      InjectionUtil.setField(Article.class, article$$3, "isPinned", parcel$$3.readInt() == 1);
      // Recurses into the Author with the shared map, so an Author already read returns the
      // earlier instance.
      InjectionUtil.setField(Article.class, article$$3, "author", Author$$Parcelable.read(parcel$$3, identityMap$$1));
      InjectionUtil.setField(Article.class, article$$3, "authorUsername", parcel$$3.readString());
      // Overwrites the index the constructor assigned with the value that was written.
      InjectionUtil.setField(Article.class, article$$3, "index", parcel$$3.readInt());
      InjectionUtil.setField(Article.class, article$$3, "pubDate", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "isImageBinded", parcel$$3.readInt() == 1);
      InjectionUtil.setField(Article.class, article$$3, "relatedArticles", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "customOrder", parcel$$3.readLong());
      InjectionUtil.setField(Article.class, article$$3, "isThumbnailImageBinded", parcel$$3.readInt() == 1);
      InjectionUtil.setField(Article.class, article$$3, "favIconUrl", parcel$$3.readString());
      InjectionUtil.setField(Article.class, article$$3, "thumbnailUrlReal", parcel$$3.readString());
      // Returns the filled instance, which is already stored in the identity map.
      return article$$3;
    }
  }
}
