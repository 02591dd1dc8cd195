package cn.melvavel.im;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dradario.network.ConnectConfigManager;
import com.dradario.network.exception.ConnectException;
import com.owen.im.internal.connect.IMCore;

/**
 * Signs in with account and password, finds the IM server through the connection config and
 * connects to it.
 */
public class LauncherActivity extends AppCompatActivity implements IMCore.ConnectListener {
    static final String APP_ID = "melvavel-im";

    private EditText account;
    private EditText password;
    private Button signIn;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        account = findViewById(R.id.account);
        password = findViewById(R.id.password);
        signIn = findViewById(R.id.sign_in);
        status = findViewById(R.id.status);
        MelvavelApp.getCore().setConnectListener(this);
        signIn.setOnClickListener(v -> {
            signIn.setEnabled(false);
            status.setText(R.string.launcher_signing_in);
            MelvavelApp.getCore().signIn(account.getText().toString().trim(), password.getText().toString());
        });
    }

    @Override
    public void onSignedIn(String uid) {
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
        if (state == 1) {
            status.setText(getString(R.string.launcher_connected, account.getText().toString().trim()));
        }
    }

    @Override
    public void onError(int code, String message) {
        status.setText(message);
        signIn.setEnabled(true);
    }
}
