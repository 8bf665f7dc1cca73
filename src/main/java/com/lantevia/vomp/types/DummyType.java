/*
 * String node reporting whatever type tag its constructor received.
 */
package com.lantevia.vomp.types;

public class DummyType extends VompString {
    private String type;

    public DummyType( String type ) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
