package kd.bos.dataentity.entity;

import java.util.HashMap;

/**
 * Stand-in for the host platform: a multilingual text. The current language is zh_CN.
 */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public static final String CURRENT_LANGUAGE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        if (text != null) {
            put(CURRENT_LANGUAGE, text);
        }
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT_LANGUAGE);
    }
}
