/*
 * A plain evacuation type: its id and the name shown in lists.
 */
package app.main.core.model;

public class EvacuationType {
    public int evacuationId;
    public String evacuationType;
}
