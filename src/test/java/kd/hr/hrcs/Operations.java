package kd.hr.hrcs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.entity.operate.OperationRunner;
import kd.bos.orm.ORM;

/**
 * Runs operations through the platform stand-in's runner, on a store and requests written as JSON.
 */
public final class Operations {

    private Operations() {
    }

    public static void store(String json) {
        ORM.load(JSON.parseObject(json));
    }

    public static List<JSONObject> rows(String entityNumber) {
        return ORM.table(entityNumber);
    }

    public static OperationRunner.Result run(String entityNumber, String operation, String request) throws Exception {
        return OperationRunner.run(entityNumber, operation, JSON.parseObject(request));
    }
}
