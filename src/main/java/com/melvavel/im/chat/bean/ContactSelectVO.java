/*
 * Wraps one chosen recipient, either a friend contact or a group, tagged with a type code that the
 * chosen constructor sets. getName and toUserAndGroupIds branch on that code to read the matching
 * entity.
 */
package com.melvavel.im.chat.bean;

import android.util.Pair;

import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.db.entity.GroupListEntity;

import java.util.ArrayList;
import java.util.List;

/** A chosen recipient: a friend (type 306) or a group (type 305). */
public class ContactSelectVO {
    /**
     * 306 means contact is set and group is null; 305 means the reverse. The fields are public and
     * can be reassigned after construction.
     */
    public int type;
    public ContactEntity contact;
    public GroupListEntity group;

    public ContactSelectVO(ContactEntity contact) {
        this.type = 306;
        this.contact = contact;
    }

    public ContactSelectVO(GroupListEntity group) {
        this.type = 305;
        this.group = group;
    }

    public String getName() {
        // Any type other than 306 is read as a group.
        return type == 306 ? contact.getNickname() : group.getGroupName();
    }

    /** The friends' uids (first) and the groups' ids (second). */
    public static Pair<List<String>, List<String>> toUserAndGroupIds(List<ContactSelectVO> selected) {
        // Each list keeps the order of selected, and duplicates are kept. For example, [friend A,
        // group G, friend B] gives ([A's uid, B's uid], [G's id]); an empty input gives two empty
        // lists.
        List<String> users = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        for (ContactSelectVO vo : selected) {
            if (vo.type == 306) users.add(vo.contact.getFriendUserUID());
            else groups.add(vo.group.getGroupId());
        }
        return new Pair<>(users, groups);
    }
}
