package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform's resource manager: there is one language, so a text is given
 * as it stands.
 */
public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
