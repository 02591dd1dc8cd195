package com.melvavel.base.helper;

/** Cleans text before it is sent: invisible control and format characters go, line breaks and tabs stay. */
public final class TextFilter {
    public static String filter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int type = Character.getType(c);
            // Checks each char alone: carriage returns are control characters and go, while
            // surrogate halves are neither type and stay.
            if (c == '\n' || c == '\t' || type != Character.CONTROL && type != Character.FORMAT) {
                out.append(c);
            }
        }
        return out.toString();
    }
}
