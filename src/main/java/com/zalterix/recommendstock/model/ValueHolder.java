/*
 * A mutable holder for one String, so code holding the reference can read or replace the value in
 * place.
 */
package com.zalterix.recommendstock.model;

public class ValueHolder {
    private String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
