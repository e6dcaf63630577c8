/*
 * Stand-in for the MorphoSmart SDK's user record handle (see SensorDevice).
 */
package com.morpho.morphosmart.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works on a copy of one user's fields and templates, loaded by bind; puts change only the copy,
 * dbStore replaces the stored record with it, and dbDelete removes it.
 */
public class MorphoUser {
    private MorphoDatabase database;
    private String id;
    private boolean noCheckOnTemplate;
    private final Map<Integer, String> fields = new HashMap<>();
    private final List<Template> templates = new ArrayList<>();

    void bind(MorphoDatabase database, String id) {
        this.database = database;
        this.id = id;
        fields.clear();
        templates.clear();
        SensorDevice.Record record = database.base().records.get(id);
        if (record != null) {
            fields.putAll(record.fields);
            templates.addAll(record.templates);
        }
        fields.put(0, id);
    }

    public void setNoCheckOnTemplateForDBStore(boolean noCheck) {
        noCheckOnTemplate = noCheck;
    }

    public int putField(int fieldIndex, String value) {
        SensorDevice.Base base = database == null ? null : database.base();
        if (base == null || fieldIndex < 1 || fieldIndex > base.fieldDefinitions.size()) {
            return database == null ? SensorDevice.ERR_FIELD_INVALID : database.fail(SensorDevice.ERR_FIELD_INVALID);
        }
        fields.put(fieldIndex, value);
        return SensorDevice.OK;
    }

    public String getField(int fieldIndex) {
        return fields.get(fieldIndex);
    }

    /** Sets the template at position index (0 or 1 for a two-finger database). */
    public int putTemplate(Template template, Integer index) {
        int position = index;
        while (templates.size() <= position) {
            templates.add(null);
        }
        templates.set(position, template);
        return SensorDevice.OK;
    }

    /**
     * Stores the record. Unless told not to, it refuses fingers that are already another user's.
     */
    public int dbStore() {
        SensorDevice.Base base = database == null ? null : database.base();
        if (base == null) {
            return database == null ? SensorDevice.ERR_BASE_NOT_FOUND : database.fail(SensorDevice.ERR_BASE_NOT_FOUND);
        }
        if (!noCheckOnTemplate) {
            for (Map.Entry<String, SensorDevice.Record> other : base.records.entrySet()) {
                if (other.getKey().equals(id)) continue;
                for (Template mine : templates) {
                    for (Template theirs : other.getValue().templates) {
                        // Templates match only on identical bytes, whereas the sensor compares
                        // fingerprints biometrically.
                        if (mine != null && mine.matches(theirs)) {
                            return database.fail(SensorDevice.ERR_ALREADY_ENROLLED);
                        }
                    }
                }
            }
        }
        SensorDevice.Record record = new SensorDevice.Record();
        record.fields.putAll(fields);
        record.templates.addAll(templates);
        base.records.put(id, record);
        return SensorDevice.OK;
    }

    public int dbDelete() {
        SensorDevice.Base base = database == null ? null : database.base();
        if (base == null || base.records.remove(id) == null) {
            return database == null ? SensorDevice.ERR_USER_NOT_FOUND : database.fail(SensorDevice.ERR_USER_NOT_FOUND);
        }
        return SensorDevice.OK;
    }
}
