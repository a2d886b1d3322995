package kd.bos.servicehelper;

import kd.bos.entity.ISVInfo;

/**
 * Stand-in for the host platform's developer (ISV) sign-in service, which is not rebuilt here:
 * no developer is signed in, so the ISV has no id.
 */
public final class ISVServiceHelper {

    private ISVServiceHelper() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(null);
    }
}
