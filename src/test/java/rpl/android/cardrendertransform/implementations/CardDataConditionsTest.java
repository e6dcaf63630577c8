/*
 * Tests CardDataConditions.Meets on a map of card fields. A condition is {[field]=[value]}, and
 * several may be joined by AND. The value may list alternatives with ||, use contains:, or compare
 * dates with d>, d< or d>= against today, today+N or a dd-MMM-yyyy date.
 */
package rpl.android.cardrendertransform.implementations;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;

public class CardDataConditionsTest {
    /**
     * Returns a new map on each call, so a test that changes a field leaves other calls untouched.
     */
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
        // gold meets Gold because case is ignored, and one matching alternative is enough.
        assertTrue(CardDataConditions.Meets("{[colour]=[blue||gold]}", card()));
        assertFalse(CardDataConditions.Meets("{[colour]=[blue||red]}", card()));
        // A field the card lacks never meets.
        assertFalse(CardDataConditions.Meets("{[photo]=[x]}", card()));
    }

    @Test
    public void containsMatchesOnePieceOfAPipeListedValue() {
        assertTrue(CardDataConditions.Meets("{[scheme]=[contains:heritage]}", card()));
        // contains compares with each |-separated piece of the card value, and cscs|heritage is
        // not any single piece.
        assertFalse(CardDataConditions.Meets("{[scheme]=[contains:cscs|heritage]}", card()));
    }

    @Test
    public void dateConditionsCompareTheCardDateWithTheConditionDate() {
        assertTrue(CardDataConditions.Meets("{[expirydatemonthyear]=[d>:today]}", card()));
        // Mar 2099 lies well past today+30, so it is not before it.
        assertFalse(CardDataConditions.Meets("{[expirydatemonthyear]=[d<:today+30]}", card()));
        assertTrue(CardDataConditions.Meets("{[printdate]=[d<:02-Jan-2000]}", card()));
        // 01-Jan-2000 is before 02-Jan-2000, so d>= fails.
        assertFalse(CardDataConditions.Meets("{[printdate]=[d>=:02-Jan-2000]}", card()));

        // A card date that is free text never meets.
        HashMap<String, String> unknown = card();
        unknown.put("expirydatemonthyear", "Not known");
        assertFalse(CardDataConditions.Meets("{[expirydatemonthyear]=[d>:today]}", unknown));
        // The card's English month names are read whatever the device's language.
        Locale deviceLocale = Locale.getDefault();
        // Under the French default locale Jan must still parse, so date parsing cannot rest on the
        // default locale.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertTrue(CardDataConditions.Meets("{[printdate]=[d<:02-Jan-2000]}", card()));
        } finally {
            // Restoring the locale keeps later tests in the same JVM unaffected.
            Locale.setDefault(deviceLocale);
        }
    }

    @Test
    public void everyConditionOfAnAndMustHold() {
        assertTrue(CardDataConditions.Meets("{[colour]=[gold]}AND{[expirydatemonthyear]=[d>:today]}", card()));
        assertFalse(CardDataConditions.Meets("{[colour]=[gold]}AND{[colour]=[red]}", card()));
    }

    @Test
    public void blankPassesAndMalformedFails() {
        // A blank condition meets, text without braces fails, and a null card fails rather than
        // throwing.
        assertTrue(CardDataConditions.Meets("  ", card()));
        assertFalse(CardDataConditions.Meets("[colour]gold", card()));
        assertFalse(CardDataConditions.Meets("{[colour]=[gold]}", null));
    }
}
