package rpl.android.cardrendertransform.models;

import java.io.Serializable;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class CardRenderItem implements Serializable {

    /**
     * The unique identifier associated with the CardRenderItem.
     */
    public UUID CardRenderItemID;

    /**
     * The name given to the render item.
     */
    public String Name;

    /**
     * The type of card rendering item.
     */
    public String RenderType;

    /**
     * The image Id associated with the CardRenderItem object.
     */
    public UUID CardRenderImageID;

    /**
     * Text colour or image data, depending on the CardRenderItem.RenderType.
     */
    public String Data;

    /**
     * Instance specific data conditions.
     */
    public String DataConditions;

    /**
     * The name of the data field for this CardRenderItem.
     */
    public String DataField;

    /**
     * The horizontal alignment of text or image within a rectangular area for an instance of a CardRenderItem.
     */
    public String HAlign;

    /**
     * The vertical alignment of text or image within a rectangular area for an instance of a CardRenderItem.
     */
    public String VAlign;

    /**
     * The colour of the text or shape.
     */
    public String Colour;

    /**
     * The colour to be used to fill the rendering area for the CardRenderItem.
     */
    public String FillColour;

    /**
     * The font name to be used for a CardRenderItem.
     */
    public String Font;

    /**
     * The font size to be used for a CardRenderItem.
     */
    public Integer FontSize;

    /**
     * The font style to apply to a CardRenderItem.
     */
    public String FontStyles;

    /**
     * The transparent colour to be used with an Image.
     */
    public String Transparency;

    /**
     * The order in which to display the CardRenderItem.
     */
    public int DisplayOrder;

    /**
     * The horizontal position on canvas.
     */
    public int X;

    /**
     * The vertical position on canvas.
     */
    public int Y;

    /**
     * The width of the container.
     */
    public int Width;

    /**
     * The height of the container.
     */
    public int Height;

    /**
     * Indicates whether the CardRenderItem should be printed.
     */
    public boolean IsPrintable;

    /**
     * Indicates whether the CardRenderItem is a background element.
     */
    public boolean IsBackground;

    /**
     * Indicates whether the CardRenderItem is a front element.
     */
    public boolean IsFront;

    /**
     * Contains the name of the CardScheme that the CardRenderItem is associated with.
     */
    public String CardSchemeTypeName;

    /**
     * The width of the edge of the item.
     */
    public Integer Thickness;

    /**
     * An identifier that marks the CardRenderItem to be executed using a Create, Delete, or Update.
     */
    public char Action;

    @Override
    public boolean equals(Object obj) {

        if (obj == null) { return false; }
        if (!CardRenderItem.class.isAssignableFrom(obj.getClass())) { return false; }
        final CardRenderItem other = (CardRenderItem) obj;
        return new EqualsBuilder()
                .append(CardRenderItemID, other.CardRenderItemID)
                .isEquals();
    }
}
