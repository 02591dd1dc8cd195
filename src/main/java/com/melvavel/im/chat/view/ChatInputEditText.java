/*
 * Text input that passes every single-character insertion to a listener and keeps a map from
 * inserted mention text to user id. setMentionMap fills the map, and it is emptied only when the
 * whole text is cleared. getMentionList reports only keys still found in the current text, so a
 * deleted mention drops out of the result without being removed from the map.
 */
package com.melvavel.im.chat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat's text input. Tells its listener when the user types "@" or "＠", and keeps the
 * mentions inserted into the text ("@name " → user id); a mention counts while its text is there.
 */
public class ChatInputEditText extends AppCompatEditText {
    private final Map<String, String> mentionMap = new LinkedHashMap<>();
    private OnMentionInputListener mentionInputListener;

    public interface OnMentionInputListener {
        void onMentionInput(String s);
    }

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field is the only point where stored mentions are forgotten.
                if (s.length() == 0) {
                    mentionMap.clear();
                } else if (count == 1 && mentionInputListener != null) {
                    // Fires only when exactly one character was inserted (count == 1) and passes
                    // that character. Multi-character pastes and deletions (count 0) never reach
                    // the listener.
                    mentionInputListener.onMentionInput(s.subSequence(start, start + 1).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        mentionInputListener = listener;
    }

    public void setMentionMap(Map<String, String> mentions) {
        // Adds to the stored mentions; a key already present gets the new id.
        mentionMap.putAll(mentions);
    }

    /** Each mention in the text: start, end, id (the user's) and name (as shown, without "@"). */
    public ArrayList<HashMap<String, Object>> getMentionList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        String text = getText() == null ? "" : getText().toString();
        for (Map.Entry<String, String> mention : mentionMap.entrySet()) {
            String key = mention.getKey();
            // Each occurrence of a key yields its own entry, and the search resumes after the end
            // of the last match. For example, "@Bo " in "@Bo hi @Bo " gives starts 0 and 7, ends 4
            // and 11, and name "Bo" for both.
            for (int start = text.indexOf(key); start >= 0; start = text.indexOf(key, start + key.length())) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("start", start);
                item.put("end", start + key.length());
                item.put("id", mention.getValue());
                item.put("name", key.substring(1).trim());
                list.add(item);
            }
        }
        return list;
    }
}
