package com.melvavel.imsdk.contact.util;

import com.melvavel.jimsdk.db.entity.ContactEntity;

import java.util.Comparator;

/** Contacts by shown name (remark, else nickname), ignoring case. */
public class SortComparator implements Comparator<ContactEntity> {
    @Override
    public int compare(ContactEntity a, ContactEntity b) {
        // String.valueOf keeps a missing name from throwing; such a contact sorts as the text
        // "null".
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getNickNameOrRemark()), String.valueOf(b.getNickNameOrRemark()));
    }
}
