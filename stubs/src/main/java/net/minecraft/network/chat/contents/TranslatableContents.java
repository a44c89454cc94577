// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.contents.TranslatableContents): a language key with arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args.clone();
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args.clone();
    }

    /** Looks the key up and puts the arguments in for %s, %d, %n$s and %n$d; %% is a percent sign. */
    @Override
    public String resolve() {
        // Minecraft accepts only %s and %%, and on %d, another code or a missing argument shows
        // the whole pattern unformatted; here %d is filled in and a placeholder without an
        // argument is kept as written.
        String pattern = Language.m_128107_().m_6834_(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                end++;
            }
            int index = -1;
            if (end > i + 1 && end < pattern.length() && pattern.charAt(end) == '$') {
                index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
                end++;
            } else if (end > i + 1) {
                out.append(c);
                continue;
            }
            if (end < pattern.length() && (pattern.charAt(end) == 's' || pattern.charAt(end) == 'd')) {
                int argIndex = index >= 0 ? index : next++;
                if (argIndex < args.length) {
                    out.append(argText(args[argIndex]));
                } else {
                    out.append(pattern, i, end + 1);
                }
                i = end;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents other && other.key.equals(key) && Arrays.equals(other.args, args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
