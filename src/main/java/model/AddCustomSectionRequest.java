/*
 * Holds a color and a name in two public fields of a serializable request object.
 */
package model;

import java.io.Serializable;

public class AddCustomSectionRequest implements Serializable {
    public String Color;
    public String Name;
    public AddCustomSectionRequest(String color, String name) {
        Color = color;
        Name = name;
    }
}
