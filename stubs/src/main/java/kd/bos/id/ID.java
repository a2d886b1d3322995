package kd.bos.id;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.ORM;

/**
 * Stand-in for the host platform's id service: ids above every stored row's id and every id
 * given before.
 */
public final class ID {

    private static long lastId;

    private ID() {
    }

    public static synchronized long[] genLongIds(int count) {
        for (List<JSONObject> rows : ORM.tables().values()) {
            for (JSONObject row : rows) {
                lastId = Math.max(lastId, row.getLongValue("id"));
            }
        }
        long[] ids = new long[count];
        for (int index = 0; index < count; index++) {
            ids[index] = ++lastId;
        }
        return ids;
    }
}
