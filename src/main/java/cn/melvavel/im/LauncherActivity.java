package cn.melvavel.im;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradario.network.ConnectConfigManager;
import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.activity.GroupApplyListActivity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.dradario.network.exception.ConnectException;
import com.melvavel.im.chat.activity.GroupSendActivity;
import com.melvavel.im.chat.activity.FileHelperChatActivity;
import com.melvavel.im.chat.activity.GroupChatActivity;
import com.melvavel.im.chat.activity.SingleChatActivity;
import com.melvavel.im.team.TeamHomeActivity;
import com.owen.im.OIM;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in with account and password, finds the IM server through the connection config and
 * connects to it; then lists the user's conversations.
 */
public class LauncherActivity extends AppCompatActivity implements IMCore.ConnectListener {
    /**
     * The app id under which the connection config, and so the IM server, is looked up.
     */
    static final String APP_ID = "melvavel-im";

    private EditText account;
    private EditText password;
    private Button signIn;
    private TextView status;
    private final ConversationAdapter conversations = new ConversationAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        account = findViewById(R.id.account);
        password = findViewById(R.id.password);
        signIn = findViewById(R.id.sign_in);
        status = findViewById(R.id.status);
        findViewById(R.id.group_send).setOnClickListener(v -> startActivity(GroupSendActivity.createIntent(this, null)));
        RecyclerView list = findViewById(R.id.conversations);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(conversations);
        // Any conversation change reloads the whole list rather than updating one row.
        OIM.getInstance().getConversationManager().addConversationChangeListener((type, conversation) -> loadConversations());
        // Sign-in, connection state and errors come back to this activity through this listener.
        MelvavelApp.getCore().setConnectListener(this);
        findViewById(R.id.group_requests).setOnClickListener(v -> GroupApplyListActivity.start(this));
        findViewById(R.id.teams).setOnClickListener(v -> TeamHomeActivity.start(this));
        signIn.setOnClickListener(v -> {
            // The button stays disabled until onError, so repeated taps cannot start a second
            // sign-in while one is running.
            signIn.setEnabled(false);
            status.setText(R.string.launcher_signing_in);
            // The account is trimmed, but the password is sent as typed, because spaces may belong
            // to it.
            MelvavelApp.getCore().signIn(account.getText().toString().trim(), password.getText().toString());
        });
    }

    @Override
    public void onSignedIn(String uid) {
        // This request is not bound to the activity's lifecycle, so the group config is still
        // saved if the activity goes away first.
        HttpEngine.requestWithoutLifecycle(new GroupActiveConfigurationApi(),
                new SimpleHttpCallback<HttpData<GroupActiveConfigurationApi.Result>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<GroupActiveConfigurationApi.Result> data) {
                        SpManager.getInstance().setGroupActiveConfig(data.getData());
                    }
                });
        // The config lookup blocks on the network, so it runs off the main thread. Its failure is
        // posted back to the main handler because onError touches views.
        new Thread(() -> {
            try {
                String tcpUrl = ConnectConfigManager.getInstance().getConnectConfig(APP_ID, false).getRacTcpResult().getUrl();
                MelvavelApp.getCore().connect(tcpUrl);
            } catch (ConnectException e) {
                MelvavelApp.getCore().getMainHandler().post(() -> onError(IMCore.CODE_NETWORK, e.getMessage()));
            }
        }, "connect-config").start();
    }

    @Override
    public void onStatusChanged(int state) {
        // Only state 1, the connected state, is handled; any other state leaves the status text as
        // it is.
        if (state == 1) {
            status.setText(getString(R.string.launcher_connected, account.getText().toString().trim()));
            loadConversations();
        }
    }

    private void loadConversations() {
        // Shows at most 100 conversations. The result code is not checked, so whatever list comes
        // back replaces the rows.
        OIM.getInstance().getConversationManager().loadConversations(false, 100, (code, list) -> conversations.show(list));
    }

    @Override
    public void onError(int code, String message) {
        status.setText(message);
        // Re-enabled so the user can retry after any failure, including a failed config lookup.
        signIn.setEnabled(true);
    }

    /** One row a conversation: its name and unread count. */
    static class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ConversationEntity> items = new ArrayList<>();

        /**
         * Replaces the whole content; with no diff at hand, every row is redrawn.
         */
        void show(List<ConversationEntity> conversations) {
            items.clear();
            items.addAll(conversations);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ConversationEntity conversation = items.get(position);
            // An empty or null name falls back to the peer uid. With 3 unread the row reads "name
            // (3)"; with 0 it reads just the name.
            String name = conversation.getName() == null || conversation.getName().isEmpty() ? conversation.getPeerUid() : conversation.getName();
            ((TextView) holder.itemView).setText(conversation.getUnReadCount() > 0 ? name + " (" + conversation.getUnReadCount() + ")" : name);
            // The chat opens with the plain name, without the unread suffix.
            holder.itemView.setOnClickListener(v -> open(v.getContext(), conversation, name));
        }

        /** A chat with oneself is the file helper's; other one-to-one chats open the chat with the peer, groups the group chat. */
        private static void open(Context context, ConversationEntity conversation, String name) {
            // Checked before the dialog type, so a conversation whose peer is the user always
            // opens the file helper.
            if (conversation.getPeerUid().equals(MelvavelApp.getCore().getUserId())) {
                FileHelperChatActivity.startChat(context, conversation.getPeerUid(), name, "");
            } else if (conversation.getDialogType() == 0) {
                SingleChatActivity.start(context, conversation.getPeerUid(), name, "");
            } else {
                GroupChatActivity.start(context, conversation.getPeerUid(), name, "");
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
