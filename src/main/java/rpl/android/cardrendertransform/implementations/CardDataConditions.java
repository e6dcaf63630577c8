/*
 * Decides whether a card's data fields satisfy a condition string made of brace-wrapped
 * [field]=[values] tests joined by AND. Meets parses the whole string into condition objects
 * through DataConditionFactory, and every one of them must pass. A parse error or an unknown
 * condition makes the answer false instead of throwing, while a blank string passes any card.
 */
package rpl.android.cardrendertransform.implementations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rpl.android.cardrendertransform.conditions.DataConditionFactory;
import rpl.android.cardrendertransform.conditions.IConditionMeets;
import rpl.android.cardrendertransform.conditions.UnknownCondition;

public class CardDataConditions
{
    public static boolean Meets(String dataConditions, HashMap<String, String> cardDataFields)
    {
        if (StringUtils.isBlank(dataConditions)) return true;

        // Non-blank text shorter than eight characters fails without parsing; "[a]=[b]" has seven.
        if (dataConditions.length() < 8) return false;

        if (cardDataFields == null) return false;

        List<IConditionMeets> conditions;

        // Any exception from parsing, including an unknown condition, becomes false, so a
        // malformed rule hides the item rather than stopping the render.
        try { conditions = parseConditions(dataConditions);}

        catch (Exception ex) { return false; }

        for (IConditionMeets condition : conditions)
        {
            if (!condition.Meets(cardDataFields)) return false;
        }

        return true;
    }

    // Conditions have the form {[field]=[values]}AND{[field]=[values]}...
    private static List<IConditionMeets> parseConditions(String conditions) throws Exception
    {
        List<IConditionMeets> allMeets = new ArrayList<>();

        // Splitting on "}AND{" leaves outer braces only on the first and last pieces:
        // "{[a]=[x]}AND{[b]=[y]}" gives "{[a]=[x]" and "[b]=[y]}", which stripBraces then trims.
        String[] components = conditions.split("\\}AND\\{");

        for (String s : components)
        {
            String testsString = stripBraces(s);

            TestParts parts = parseTestParts(testsString);

            if (parts == null) throw new Exception("Unable to generate TestParts");

            IConditionMeets thisMeets = DataConditionFactory.Create(parts.fldName, parts.values);

            if (thisMeets instanceof UnknownCondition) throw new Exception("Unknown condition found");

            allMeets.add(thisMeets);
        }

        return allMeets;
    }

    private static String stripBraces(String testsString)
    {
        String stripped = testsString.trim();

        if (stripped.startsWith("{") && stripped.endsWith("}")) return stripped.substring(1, stripped.length() - 1);

        else if (stripped.startsWith("{")) return stripped.substring(1);

        else if (stripped.endsWith("}")) return stripped.substring(0, stripped.length() - 1);

        return stripped;
    }

    private static TestParts parseTestParts(String testsString)
    {
        if (testsString.length() < 6) return null;

        // "[grade]=[A,B]" splits into "[grade" and "A,B]", giving field "grade" and values "A,B";
        // any pieces after the second are ignored.
        String[] parts = testsString.split("]=\\[");

        if (parts.length < 2) return null;

        if (StringUtils.isBlank(parts[0])) return null;

        if (!parts[0].startsWith("[")) return null;

        if (StringUtils.isBlank(parts[1])) return null;

        if (!parts[1].endsWith("]")) return null;

        TestParts testParts = new TestParts();

        testParts.fldName = parts[0].substring(1);

        testParts.values = parts[1].substring(0, parts[1].length() - 1);

        return testParts;
    }


    /**
     * Carries one test's field name and raw values text to the factory.
     */
    public static class TestParts
    {
        public String fldName;
        public String values;
    }
}
