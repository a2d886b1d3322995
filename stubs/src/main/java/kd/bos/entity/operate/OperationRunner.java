package kd.bos.entity.operate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stand-in for the host platform's operation service: runs an entity's operation with the op
 * plug-ins and validators that its metadata binds, and the command line
 * {@code <store.json> <entity> <operation> <request.json>}.
 */
public final class OperationRunner {

    /** Whether every data entity passed, and every error message. */
    public static final class Result {
        public final boolean success;
        public final List<String> messages;

        Result(boolean success, List<String> messages) {
            this.success = success;
            this.messages = messages;
        }
    }

    private OperationRunner() {
    }

    /**
     * Runs the operation on the request {"data": [rows], "option": {"name": value}}. A row whose id
     * is stored is that stored row with the request's properties laid over it.
     */
    public static Result run(String entityNumber, String operateKey, JSONObject request) throws ReflectiveOperationException {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityNumber);
        JSONObject operation = type.getOperation(operateKey);
        OperateOption option = OperateOption.create();
        JSONObject variables = request.getJSONObject("option");
        if (variables != null) {
            variables.forEach((name, value) -> option.setVariableValue(name, value instanceof String ? (String) value : JSON.toJSONString(value)));
        }
        JSONArray rows = request.getJSONArray("data");
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[rows.size()];
        for (int index = 0; index < rows.size(); index++) {
            JSONObject row = rows.getJSONObject(index);
            JSONObject stored = ORM.find(entityNumber, row.get("id"));
            JSONObject values = new JSONObject();
            if (stored != null) {
                values.putAll(stored);
            }
            values.putAll(row);
            DynamicObject dataEntity = new DynamicObject(type, values);
            dataEntity.getDataEntityState().setFromDatabase(stored != null);
            dataEntities[index] = new ExtendedDataEntity(dataEntity, index);
        }

        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        for (Object validator : newInstances(operation, "validators")) {
            validatorArgs.addValidator((AbstractValidator) validator);
        }
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (Object plugInObject : newInstances(operation, "plugins")) {
            AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) plugInObject;
            plugIn.setOption(option);
            plugIn.onAddValidators(validatorArgs);
            plugIns.add(plugIn);
        }

        List<String> messages = new ArrayList<>();
        Set<ExtendedDataEntity> failed = new HashSet<>();
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.initialize(entityNumber, operateKey, operation.getString("name"), dataEntities, option);
            validator.validate();
            validator.getValidateResult().getAllErrorInfo().stream().map(ValidationErrorInfo::getMessage).forEach(messages::add);
            failed.addAll(validator.getFalseDataEntities());
        }
        DynamicObject[] passed = Arrays.stream(dataEntities).filter(it -> !failed.contains(it))
                .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        // Plug-ins get only beginOperationTransaction and afterExecuteOperationTransaction here,
        // and nothing wraps the save or delete in a database transaction, so a failure part-way
        // leaves earlier writes in the store; the host platform runs these steps inside one
        // transaction and rolls it back on failure.
        if (passed.length > 0) {
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operateKey, passed));
            }
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
            // Only the keys save and delete change the store in this stub; any other operation key
            // writes nothing, unlike the host platform, where operations such as submit or audit
            // also write the entity.
            if ("save".equals(operateKey)) {
                helper.save(passed);
            } else if ("delete".equals(operateKey)) {
                helper.delete(Arrays.stream(passed).map(DynamicObject::getPkValue).toArray());
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.afterExecuteOperationTransaction(new AfterOperationArgs());
            }
        }
        return new Result(failed.isEmpty(), messages);
    }

    /** An instance of each class that the operation's binding names under key. */
    private static List<Object> newInstances(JSONObject operation, String key) throws ReflectiveOperationException {
        List<Object> instances = new ArrayList<>();
        JSONArray classNames = operation.getJSONArray(key);
        for (Object className : classNames == null ? List.of() : classNames) {
            instances.add(Class.forName((String) className).getDeclaredConstructor().newInstance());
        }
        return instances;
    }

    /** Loads the store (none is an empty one), runs the operation, prints the outcome and writes the store back. */
    public static void main(String[] args) throws Exception {
        Path storePath = Path.of(args[0]);
        ORM.load(Files.exists(storePath) ? JSON.parseObject(Files.readString(storePath)) : new JSONObject());
        Result result = run(args[1], args[2], JSON.parseObject(Files.readString(Path.of(args[3]))));
        System.out.println(args[1] + " " + args[2] + ": " + (result.success ? "passed" : "refused"));
        result.messages.forEach(message -> System.out.println("  " + message));
        Files.writeString(storePath, JSON.toJSONString(ORM.tables(), SerializerFeature.PrettyFormat));
    }
}
