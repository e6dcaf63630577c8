/*
 * Matches a plain rule value against one attribute in a map. The rule holds when any of its
 * "||"-separated alternatives equals the stored value, ignoring case. It is the last specific type
 * the factory tries, and it accepts any rule text.
 */
package rpl.android.cardrendertransform.conditions;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EqualsCondition implements IConditionMeets {
    private String key;
    private String value;

    public EqualsCondition (String key, String value) {
        this.key = key;
        this.value = (StringUtils.isBlank(value)) ? "" : value;
    }

    /**
     * Only a blank key is refused, so any condition text, including one shaped like another rule
     * type, becomes an equality test.
     */
    public static IConditionMeets IAmCondition (String key, String value) {
        if (StringUtils.isBlank(key))
            return null;
        return new EqualsCondition(key, value);
    }

    /**
     * A blank rule value matches a blank stored value. Otherwise, rule "Red||blue" matches stored
     * "BLUE" on its second alternative, while stored "red|blue" matches nothing because the stored
     * value is compared whole.
     */
    private static boolean valueMatches(String givenValue, String attributeValues) {
        if ((StringUtils.isBlank(givenValue) && StringUtils.isBlank(attributeValues)) == true)
            return true;
        String[] keyValues = givenValue.split(Pattern.quote("||"));
        boolean result = false;
        for (String value : keyValues) {
            result = value.toLowerCase().equals(attributeValues.toLowerCase());
            if (result)
                return result;
        }
        return result;
    }

    /**
     * The key is lowercased for lookup, so map keys are expected in lowercase.
     */
    @Override
    public boolean Meets(HashMap<String, String> inMap) {
        if (inMap == null)
            return false;
        if (inMap.containsKey(key.toLowerCase()) == false)
            return false;
        return valueMatches(value,inMap.get(key.toLowerCase()));
    }
}
