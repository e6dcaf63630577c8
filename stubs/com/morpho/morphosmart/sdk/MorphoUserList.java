/*
 * Stand-in for the MorphoSmart SDK's user list (see SensorDevice).
 */
package com.morpho.morphosmart.sdk;

import java.util.ArrayList;
import java.util.List;

public class MorphoUserList {
    final List<MorphoUser> users = new ArrayList<>();

    public int getNbUser() {
        return users.size();
    }

    public MorphoUser getUser(int index) {
        return users.get(index);
    }
}
