/*
 * Holds the broadcast hand-off in one process-wide instance. The caller stores the already chosen
 * ids, the picker reads them, and the picker replaces the result list on Done. Both setters keep
 * the given object itself, so later changes by the caller show through. Nothing is cleared between
 * pickings.
 */
package com.melvavel.imsdk.contact.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Hands the broadcast's recipients between the broadcast screen and the contact picker. */
public final class GroupSendTransfer {
    private static final GroupSendTransfer INSTANCE = new GroupSendTransfer();
    /**
     * Starts as an empty set, so getPreselected never returns null unless null is set.
     */
    private Set<String> preselected = new HashSet<>();
    /**
     * Replaced whole on each Done, not appended to; it keeps the last choice until the next one.
     */
    private List<ResultModel> results = new ArrayList<>();

    public static GroupSendTransfer getInstance() {
        return INSTANCE;
    }

    /** The picker's choice. */
    public List<ResultModel> getResults() {
        return results;
    }

    /** The ids already chosen, shown as chosen in the picker. */
    public void setPreselected(Set<String> ids) {
        preselected = ids;
    }

    public Set<String> getPreselected() {
        return preselected;
    }

    public void setResults(List<ResultModel> results) {
        this.results = results;
    }

    /** A chosen friend (type 306) or group (type 305). */
    public static class ResultModel {
        /**
         * Friend and group results built by the picker leave both role names null.
         */
        private final String avatar, id, name, roleName, roleNameEn;
        private final int type;

        public ResultModel(String avatar, String id, String name, String roleName, String roleNameEn, int type) {
            this.avatar = avatar;
            this.id = id;
            this.name = name;
            this.roleName = roleName;
            this.roleNameEn = roleNameEn;
            this.type = type;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getRoleNameEn() {
            return roleNameEn;
        }

        public int getType() {
            return type;
        }
    }
}
