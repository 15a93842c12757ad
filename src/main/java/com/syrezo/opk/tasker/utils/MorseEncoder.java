package com.syrezo.opk.tasker.utils;

public class MorseEncoder {

    // International Morse code of a..z then 0..9
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String[] CODES = {
            ".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....", "..", ".---", "-.-", ".-..", "--",
            "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-", "...-", ".--", "-..-", "-.--", "--..",
            "-----", ".----", "..---", "...--", "....-", ".....", "-....", "--...", "---..", "----."};

    /**
     * Pattern of one lower-case letter or digit: 0 for a dot, 1 for a dash. Any other character,
     * e.g. a space, gives null.
     */
    public static int[] getLetterPattern(String ch) {
        if (ch == null || ch.length() != 1)
            return null;
        int index = LETTERS.indexOf(ch.charAt(0));
        if (index < 0)
            return null;
        String code = CODES[index];
        int[] pattern = new int[code.length()];
        for (int i = 0; i < code.length(); i++)
            pattern[i] = code.charAt(i) == '.' ? 0 : 1;
        return pattern;
    }
}
