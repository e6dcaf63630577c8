package rpl.android.cardrendertransform.conditions;

import java.util.HashMap;

/**
 * What the factory returns for condition text no other condition accepts; it never meets.
 */
public class UnknownCondition implements IConditionMeets {
    @Override
    public boolean Meets(HashMap<String, String> inMap) {
        return false;
    }
}
