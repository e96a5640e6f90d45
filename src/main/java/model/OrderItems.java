/*
 * Pairs an identifier with an ordered list of item strings, serialised by Gson as "id" and
 * "items".
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderItems implements Serializable {

  @SerializedName("id")  public String  Id;
  @SerializedName("items")  public ArrayList<String>  Items;

    /**
     * The list is stored as given, so later changes by the caller show through.
     */
    public OrderItems(String id, ArrayList<String> items){
        this.Id = id;
        this.Items=items;
    }
}
