/*
 * Matches a rule written as "contains:" followed by values against an attribute map. The rule
 * holds when one of its "||"-separated values, ignoring case, is among the "|"-separated items
 * stored under the lowercased key.
 */
package rpl.android.cardrendertransform.conditions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ContainsCondition implements IConditionMeets {
    private String key;
    private String values;

    public ContainsCondition(String key, String values) {
        this.key = key;
        this.values = (StringUtils.isBlank(values)) ? "" : values;
    }

    /**
     * Returns null unless the key is non-blank and the trimmed condition starts with "contains:",
     * which lets the factory try the next kind. The nine-character prefix is cut off, so a bare
     * "contains:" leaves an empty value list.
     */
    public static IConditionMeets IAmCondition (String key, String condition) {
        //values
        String vals = "";
        if (StringUtils.isBlank(key))
            return null;
        if (condition.trim().startsWith("contains:") == false)
            return null;
        if (condition.trim().length() > 9)
            vals = condition.trim().substring(9);
        return new ContainsCondition(key, vals);
    }

    private static boolean matchesAnyValue(String givenValue, String valueToCheck) {
        boolean result = false;
        if ((StringUtils.isBlank(givenValue) && StringUtils.isBlank(valueToCheck)) == true)
            return true;

        // Rule values "a||B" against stored "x|b" give items x and b; B lowercased matches b, so
        // the result is true.
        String[] keyValues = valueToCheck.toLowerCase().split(Pattern.quote("|"));
        String[] values = givenValue.split(Pattern.quote("||"));

        for (String value : values) {
            result = Arrays.asList(keyValues).contains(value.toLowerCase());
            if (result)
                return result;
        }
        return result;
    }

    /**
     * The key is lowercased before lookup, so map keys must already be lowercase to be found.
     */
    @Override
    public boolean Meets(HashMap<String, String> inMap) {
        return inMap != null && inMap.containsKey(key.toLowerCase()) && matchesAnyValue(values ,inMap.get(key.toLowerCase()));
    }
}
