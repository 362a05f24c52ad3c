package com.telrazo.bookshelf.utils;

/**
 * Converts a source's find rule text before it is parsed into kinds. The conversion is chosen by
 * the config that {@link #getConfig()} gives; the code names no conversion but the plain one, so
 * the rule text only has its line breaks normalised to "\n", which the kind parsers split on.
 */
public class RuleTextUtils {

    public static Config getConfig() {
        return Config.PLAIN;
    }

    public static String transform(String rule, Config config) {
        if (rule == null) {
            return null;
        }
        return rule.replace("\r\n", "\n").replace('\r', '\n');
    }

    public enum Config {
        PLAIN
    }
}
