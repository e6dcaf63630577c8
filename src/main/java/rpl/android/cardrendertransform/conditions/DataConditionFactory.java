/*
 * Builds a condition by asking each type in turn: date first, then contains, then equals, with
 * UnknownCondition as the fallback. Equals accepts any non-blank key, so it must stay last among
 * the three, or it would take date and contains rules as plain text.
 */
package rpl.android.cardrendertransform.conditions;

public class DataConditionFactory {
    public static IConditionMeets Create(String key, String value) {
        IConditionMeets result;
        result = DateCondition.IAmCondition(key,value);
        if (result != null)
            return result;
        result = ContainsCondition.IAmCondition(key, value);
        if (result != null)
            return result;
        result = EqualsCondition.IAmCondition(key,value);
        if (result != null)
            return result;
        return new UnknownCondition();
    }
}
