package rpl.android.cardrendertransform.models;

import java.io.Serializable;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class CardRenderImage implements Serializable {

    /**
     *  The unique identifier of the CardRenderImage.
     */
    public UUID CardRenderImageID;

    /**
     * Name given to the CardRenderImage.
     */
    public String Name;

    /**
     * The data of the image.
     */
    public String Data;

    /**
     * An identifier that marks the CardRenderImage to be executed using a Create, Delete or Update.
     */
    public char Action;

    @Override
    public boolean equals(Object obj) {

        if (obj == null) { return false; }
        if (!CardRenderImage.class.isAssignableFrom(obj.getClass())) { return false; }
        final CardRenderImage other = (CardRenderImage) obj;
        return new EqualsBuilder()
                .append(CardRenderImageID, other.CardRenderImageID)
                .isEquals();
    }
}
