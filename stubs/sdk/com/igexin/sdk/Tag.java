/*
 * STAND-IN for the Getui push SDK, which no public registry serves: a tag set on the client.
 */
package com.igexin.sdk;

public class Tag {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
