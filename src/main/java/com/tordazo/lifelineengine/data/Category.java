package com.tordazo.lifelineengine.data;

/**
 * A choice's options, named by the identifier that a choice node's value gives.
 */
public class Category {
    public String identifier;
    public Action[] array;

    /**
     * array holds the options in the order the JSON lists them.
     */
    public Category(String identifier, Action[] array) {
        this.identifier = identifier;
        this.array = array;
    }
}
