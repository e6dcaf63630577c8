package rpl.android.cardrendertransform.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The positioned items of one card side, ready for CardBuilder.
 */
public class CardRenderData {
    public CardRenderImageItem BackgroundImage;
    public List<CardRenderImageItem> CardRenderImageItems = new ArrayList<>();
    public List<CardRenderTextItem> CardRenderTextItems = new ArrayList<>();
    public List<CardRenderRectangleItem> CardRenderRectangleItems = new ArrayList<>();
}
