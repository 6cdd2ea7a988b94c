/*
 * Immutable pair: both values are fixed by the constructor and never change, so one instance can
 * back a spinner row for its whole life.
 */
package com.bravibex.model;

/** One choice of a spinner: the id sent to the server and the name shown. */
public class OptionItem {

    private final int id;
    private final String name;

    public OptionItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
