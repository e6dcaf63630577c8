package rpl.android.cardrendertransform.implementations;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class CardDataConditionsTest {
    private static HashMap<String, String> card() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("colour", "Gold");
        fields.put("scheme", "CSCS|Heritage");
        fields.put("expirydatemonthyear", "Mar 2099");
        fields.put("printdate", "01-Jan-2000");
        return fields;
    }

    @Test
    public void equalsMatchesAnyAlternativeIgnoringCase() {
        assertTrue(CardDataConditions.Meets("{[colour]=[blue||gold]}", card()));
        assertFalse(CardDataConditions.Meets("{[colour]=[blue||red]}", card()));
        // A field the card lacks never meets.
        assertFalse(CardDataConditions.Meets("{[photo]=[x]}", card()));
    }

    @Test
    public void containsMatchesOnePieceOfAPipeListedValue() {
        assertTrue(CardDataConditions.Meets("{[scheme]=[contains:heritage]}", card()));
        assertFalse(CardDataConditions.Meets("{[scheme]=[contains:cscs|heritage]}", card()));
    }

    @Test
    public void dateConditionsCompareTheCardDateWithTheConditionDate() {
        assertTrue(CardDataConditions.Meets("{[expirydatemonthyear]=[d>:today]}", card()));
        assertFalse(CardDataConditions.Meets("{[expirydatemonthyear]=[d<:today+30]}", card()));
        assertTrue(CardDataConditions.Meets("{[printdate]=[d<:02-Jan-2000]}", card()));
        assertFalse(CardDataConditions.Meets("{[printdate]=[d>=:02-Jan-2000]}", card()));
    }

    @Test
    public void everyConditionOfAnAndMustHold() {
        assertTrue(CardDataConditions.Meets("{[colour]=[gold]}AND{[expirydatemonthyear]=[d>:today]}", card()));
        assertFalse(CardDataConditions.Meets("{[colour]=[gold]}AND{[colour]=[red]}", card()));
    }

    @Test
    public void blankPassesAndMalformedFails() {
        assertTrue(CardDataConditions.Meets("  ", card()));
        assertFalse(CardDataConditions.Meets("[colour]gold", card()));
        assertFalse(CardDataConditions.Meets("{[colour]=[gold]}", null));
    }
}
