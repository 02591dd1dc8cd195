/*
 * Holds one IMCore and builds each manager around it, so all managers share the same connection,
 * and the message manager also gets the group member manager. init replaces the singleton with a
 * fresh one, while getInstance creates one lazily with double-checked locking on a volatile field.
 * Callers that kept managers from an earlier instance still use the old core after init.
 */
package com.owen.im;

import com.owen.im.internal.ChatManager;
import com.owen.im.internal.ConversationManager;
import com.owen.im.internal.GroupManager;
import com.owen.im.internal.GroupMemberManager;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.RoleConfigManager;
import com.owen.im.internal.connect.IMCore;

/** The SDK's entry: one connection (IMCore) and the managers the screens call. */
public final class OIM {
    private static volatile OIM instance;

    private final IMCore core;
    private final GroupMemberManager groupMemberManager;
    private final MessageManager messageManager;
    private final GroupManager groupManager;
    private final ChatManager chatManager;
    private final RoleConfigManager roleConfigManager;

    private OIM() {
        core = new IMCore();
        // The group member manager is built before the message manager, which takes it as an
        // argument.
        groupMemberManager = new GroupMemberManager(core);
        messageManager = new MessageManager(core, groupMemberManager);
        groupManager = new GroupManager(core);
        chatManager = new ChatManager(core);
        roleConfigManager = new RoleConfigManager(core);
    }

    /** Starts the SDK afresh (the Application's start); a running instance is replaced. */
    public static OIM init() {
        // No lock is taken here, but instance is volatile, so other threads see the new object on
        // their next read.
        instance = new OIM();
        return instance;
    }

    public static OIM getInstance() {
        if (instance == null) {
            synchronized (OIM.class) {
                if (instance == null) instance = new OIM();
            }
        }
        return instance;
    }

    public IMCore getCore() {
        return core;
    }

    /** The connection itself manages its listeners. */
    public IMCore getConnectManager() {
        return core;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public ConversationManager getConversationManager() {
        // Conversations come from the core rather than from a field of this class.
        return core.getConversationManager();
    }

    public GroupMemberManager getGroupMemberManager() {
        return groupMemberManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public RoleConfigManager getRoleConfigManager() {
        return roleConfigManager;
    }
}
