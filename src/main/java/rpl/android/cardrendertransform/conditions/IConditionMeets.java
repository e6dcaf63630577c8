package rpl.android.cardrendertransform.conditions;

import java.util.HashMap;

/**
 * One parsed render condition, tested against the card's lower-cased data fields.
 */
public interface IConditionMeets {
    boolean Meets(HashMap<String, String> inMap);
}
