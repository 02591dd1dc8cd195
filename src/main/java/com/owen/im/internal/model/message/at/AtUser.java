package com.owen.im.internal.model.message.at;

import java.util.Objects;

/** A user mentioned in a text message; two are the same user when their ids are equal. */
public class AtUser {
    private final String id;
    private String name;

    public AtUser(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the id counts and name is ignored, so a renamed user stays equal and hashes alike.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AtUser && Objects.equals(id, ((AtUser) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
