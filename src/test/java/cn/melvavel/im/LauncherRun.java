/*
 * Signs in through LauncherActivity, waits until the attempt settles, then renders the window to a
 * bitmap and walks the view tree for the texts a user would see. The account and password system
 * properties are typed into the fields before the click.
 */
package cn.melvavel.im;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start harness (README, start.sh): plays the phone for the launcher against a running
 * stand-in server, signs in with -Daccount and -Dpassword, and writes target/launcher.png and the
 * screen's visible texts to target/launcher.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {
    @Test
    public void run() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account)).setText(System.getProperty("account"));
        ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("password"));
        // The property values are set first because the click reads the fields; an unset property
        // leaves a field empty.
        activity.findViewById(R.id.sign_in).performClick();
        // The wait ends when sign_in is enabled again or the status starts with "Connected", so a
        // failed sign-in ends it too.
        LauncherActivityTest.awaitScreen(() -> activity.findViewById(R.id.sign_in).isEnabled()
                || ((TextView) activity.findViewById(R.id.status)).getText().toString().startsWith("Connected"));

        View root = activity.getWindow().getDecorView();
        // Sized to the decor view; the NATIVE graphics mode on the class is what lets draw fill in
        // real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the file.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        // The same texts are written as UTF-8 and printed to standard output.
        Files.write(Paths.get("target/launcher.txt"), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(texts);
        // Closes the app core's connection once both outputs are written.
        MelvavelApp.getCore().disconnect();
    }

    /**
     * Walks the tree depth first, parents before children; an INVISIBLE or GONE view is skipped
     * together with its whole subtree.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint; a password field shows one bullet per character,
            // so "abc" becomes three bullets; anything else shows its text.
            CharSequence shown = text.getText().length() == 0 ? text.getHint()
                    : text.getTransformationMethod() instanceof PasswordTransformationMethod ? "•".repeat(text.length()) : text.getText();
            // A null or empty result adds no line.
            if (shown != null && shown.length() > 0) {
                texts.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
