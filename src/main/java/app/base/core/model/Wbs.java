package app.base.core.model;

/**
 * A work breakdown structure entry of a zone, which a user signs in to.
 */
public class Wbs {
    public int id;
    public String name;
}
