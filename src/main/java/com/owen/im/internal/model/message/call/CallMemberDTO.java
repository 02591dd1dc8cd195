package com.owen.im.internal.model.message.call;

import java.io.Serializable;
import java.util.Objects;

/** One person in a group call; the same person (id) is one member. */
public class CallMemberDTO implements Serializable {
    private String id;
    private String avatar;

    public String getId() {
        return id;
    }

    /**
     * hashCode follows id. Changing the id while the member sits in a hash set or map key makes it
     * unfindable there.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CallMemberDTO && Objects.equals(id, ((CallMemberDTO) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
