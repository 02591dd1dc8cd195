package com.melvavel.jimsdk.db.dao;

import com.melvavel.jimsdk.db.entity.GroupListEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The user's groups, by id. */
public class GroupListDao {
    private final Map<String, GroupListEntity> groups = new ConcurrentHashMap<>();

    public GroupListEntity getGroup(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    /** The groups among the ids, in their order. */
    public List<GroupListEntity> c(List<String> groupIds) {
        List<GroupListEntity> found = new ArrayList<>();
        for (String id : groupIds) {
            GroupListEntity group = getGroup(id);
            if (group != null) found.add(group);
        }
        return found;
    }

    public List<GroupListEntity> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    public void insertOrUpdate(GroupListEntity group) {
        groups.put(group.getGroupId(), group);
    }
}
