package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * Stand-in for the host platform: a multilingual text, language to text.
 */
public interface ILocaleString extends Map<String, String> {

    /** The text in the current language. */
    String getLocaleValue();
}
