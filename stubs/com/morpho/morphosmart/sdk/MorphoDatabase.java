/*
 * Stand-in for the MorphoSmart SDK's database handle (see SensorDevice). A handle made with new
 * and never bound lays out a database for dbCreate.
 */
package com.morpho.morphosmart.sdk;

import java.util.ArrayList;
import java.util.List;

public class MorphoDatabase {
    int index = -1;
    MorphoDevice device;
    private final List<MorphoField> newFields = new ArrayList<>();

    SensorDevice.Base base() {
        return SensorDevice.bases.get(index);
    }

    int fail(int code) {
        return device == null ? code : device.fail(code);
    }

    /** Adds a public field to the layout of a database not created yet; its index goes to the out parameter. */
    public int putField(MorphoField field, Integer fieldIndex) {
        newFields.add(field);
        OutParameters.set(fieldIndex, newFields.size());
        return SensorDevice.OK;
    }

    public int dbCreate(int databaseIndex, int nbFinger, TemplateType templateType, int maxRecord, boolean encrypted) {
        if (SensorDevice.bases.containsKey(databaseIndex)) {
            return fail(SensorDevice.ERR_BASE_ALREADY_EXISTS);
        }
        SensorDevice.bases.put(databaseIndex, new SensorDevice.Base(newFields, nbFinger, maxRecord > 0 ? maxRecord : 5000));
        index = databaseIndex;
        return SensorDevice.OK;
    }

    public int dbDelete(MorphoTypeDeletion type) {
        SensorDevice.Base base = base();
        if (base == null) {
            return fail(SensorDevice.ERR_BASE_NOT_FOUND);
        }
        if (type == MorphoTypeDeletion.MORPHO_DESTROY_BASE) {
            SensorDevice.bases.remove(index);
        } else {
            base.records.clear();
        }
        return SensorDevice.OK;
    }

    public int getNbUsedRecord(Long count) {
        SensorDevice.Base base = base();
        if (base == null) {
            return fail(SensorDevice.ERR_BASE_NOT_FOUND);
        }
        OutParameters.set(count, (long) base.records.size());
        return SensorDevice.OK;
    }

    public int getNbTotalRecord(Long count) {
        SensorDevice.Base base = base();
        if (base == null) {
            return fail(SensorDevice.ERR_BASE_NOT_FOUND);
        }
        OutParameters.set(count, (long) base.capacity);
        return SensorDevice.OK;
    }

    public int getNbFreeRecord(Long count) {
        SensorDevice.Base base = base();
        if (base == null) {
            return fail(SensorDevice.ERR_BASE_NOT_FOUND);
        }
        OutParameters.set(count, (long) (base.capacity - base.records.size()));
        return SensorDevice.OK;
    }

    public int getMaxUser(Integer maxUser, Integer maxFinger) {
        SensorDevice.Base base = base();
        if (base == null) {
            return fail(SensorDevice.ERR_BASE_NOT_FOUND);
        }
        OutParameters.set(maxUser, base.capacity);
        OutParameters.set(maxFinger, base.fingersPerUser);
        return SensorDevice.OK;
    }

    /**
     * Lists every user with the requested fields; field 0 is the user's ID.
     */
    public int readPublicFields(int[] fieldIndexes, MorphoUserList users) {
        SensorDevice.Base base = base();
        if (base == null) {
            return fail(SensorDevice.ERR_BASE_NOT_FOUND);
        }
        users.users.clear();
        for (String id : base.records.keySet()) {
            MorphoUser user = new MorphoUser();
            user.bind(this, id);
            users.users.add(user);
        }
        return SensorDevice.OK;
    }

    /**
     * Binds user to the record with this ID. A user not on the sensor stays bound, so that
     * putField, putTemplate and dbStore then add it.
     */
    public int getUser(String userId, MorphoUser user) {
        SensorDevice.Base base = base();
        if (base == null) {
            return fail(SensorDevice.ERR_BASE_NOT_FOUND);
        }
        user.bind(this, userId);
        return base.records.containsKey(userId) ? SensorDevice.OK : fail(SensorDevice.ERR_USER_NOT_FOUND);
    }

    /**
     * Waits for a finger and looks for its user: 0 binds user to the match, -8 means no user
     * has that finger, -11 that the database is empty.
     */
    public int identify(int timeoutSeconds, MorphoUser user) {
        SensorDevice.Base base = base();
        if (base == null) {
            return fail(SensorDevice.ERR_BASE_NOT_FOUND);
        }
        if (base.records.isEmpty()) {
            return fail(SensorDevice.ERR_BASE_EMPTY);
        }
        device.cancelled = false;
        Template finger = SensorDevice.takeFinger(device, timeoutSeconds);
        if (finger == null) {
            return fail(device.cancelled ? SensorDevice.ERR_CANCELED : SensorDevice.ERR_TIMEOUT);
        }
        for (java.util.Map.Entry<String, SensorDevice.Record> record : base.records.entrySet()) {
            for (Template template : record.getValue().templates) {
                if (finger.matches(template)) {
                    user.bind(this, record.getKey());
                    return SensorDevice.OK;
                }
            }
        }
        return fail(SensorDevice.ERR_NO_HIT);
    }
}
