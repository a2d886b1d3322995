/*
 * Validates the saved base conditions of a warning scheme on the save operation and adds error
 * messages to each entity that fails. For each entity it loads the warning scene from the database
 * and reads its common conditions. It then checks each saved condition against them: whether a
 * required value is present, whether the value is numeric, and whether it lies in the optional
 * range. It also checks the logic expression that combines conditions and reports conditions that
 * are required or were removed from the scene. Any exception during these checks becomes one
 * generic error on every entity.
 */
package kd.hr.hrcs.opplugin.validator.earlywarn.scheme;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.enums.FilterOperatorEnum;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.common.constants.earlywarn.WarnSchemeBaseConditionConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarnSchemeFieldConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnCommonConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnFilterLogicExprBo;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnBaseConditionReturnVo;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * @Description 预警方案基础条件标签页保存检验
 */
@ExcludeFromJacocoGeneratedReport
public class WarnSchemeBaseConditionValidator extends AbstractValidator implements WarnSchemeFieldConstants,
        WarnSchemeBaseConditionConstants {

    /**
     * Records the exception that validate turns into the generic error message.
     */
    private static final Log LOG = LogFactory.getLog(WarnSchemeBaseConditionValidator.class);
    /**
     * Accepts a logic key made of T and two or more digits, so "T01" and "T123" match but "T1"
     * does not.
     */
    private static final String LOGIC_KEY_PATTERN_STR = "^T\\d{2,}$";
    private static final Pattern LOGIC_KEY_PATTERN = Pattern.compile(LOGIC_KEY_PATTERN_STR);

    /**
     * Null or empty input is returned unchanged; otherwise surrounding whitespace is removed.
     */
    protected static String trim(String str){
        return HRStringUtils.isNotEmpty(str) ? str.trim() : str;
    }

    @Override
    public void validate() {
        try {
            // Only the "save" operation is checked; every other operation key passes without
            // errors.
            String operationKey = this.getOperateKey();
            // 保存
            if("save".equals(operationKey)){
                // 保存时检验
                saveCheckBaseCondition();
            }
        } catch (Exception exception) {
            // The catch covers the whole entity loop, so one failing entity stops the remaining
            // checks and adds the generic message to all entities, on top of any errors already
            // added.
            LOG.error("error:", exception);
            for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("预警条件校验失败，请检查条件配置后重试。",
                        "WarnSchemeBaseConditionValidator_15", "hrmp-hrcs-warn-opplugin", new Object[0]));
            }
        }

    }

    /**
     * 保存时检验
     */
    private void saveCheckBaseCondition(){
        // 保存的数据
        ExtendedDataEntity[] data = this.getDataEntities();
        // Each entity is checked on its own; the two maps below are rebuilt per entity.
        for (ExtendedDataEntity dataEntity : data) {
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObject warnScene = dy.getDynamicObject("warnscene");
            // These stay empty but mutable when the scene has no common conditions, so the
            // removals further down still work.
            Map<String, String> mustInputConditions = Maps.newHashMapWithExpectedSize(0);
            Map<String, WarnCommonConditionBo> allCommonConditions = Maps.newHashMapWithExpectedSize(0);
            // 获取数据库中场景数据
            DynamicObject dbSceneDy = WarningSceneService.getInstance().loadSceneDyById(warnScene.getPkValue());
            String commonConditionJson = dbSceneDy.getString("commoncondition");
            if(HRStringUtils.isNotEmpty(commonConditionJson)){
                List<WarnCommonConditionBo> commonConditionBos = JSONArray.parseArray(commonConditionJson, WarnCommonConditionBo.class);
                // 必填字段
                mustInputConditions = commonConditionBos.stream().filter(WarnCommonConditionBo::isMustInput)
                        .collect(Collectors.toMap(WarnCommonConditionBo::getRuleValueUnique, condition -> condition.getName().getLocaleValue(), (x, y) -> y));
                // Every common condition by unique rule key, used both to decide which saved
                // conditions get value checks and to detect deleted ones.
                allCommonConditions = commonConditionBos.stream().collect(Collectors.toMap(WarnCommonConditionBo::getRuleValueUnique, Function.identity(), (x, y) -> y));
            }
            String baseConditionJson = dy.getString("basecondition");
            Map<String, String> baseConditionRuleMap = Maps.newHashMapWithExpectedSize(16);
            if(HRStringUtils.isNotEmpty(baseConditionJson)){
                WarnBaseConditionReturnVo baseConditionReturnVo = SerializationUtils.fromJsonString(baseConditionJson, WarnBaseConditionReturnVo.class);
                List<WarnBaseConditionBo> conditionList = baseConditionReturnVo.getBaseConditionBos();
                // The index is not used beyond reading the list element.
                for(int index = 0; index < conditionList.size(); index++){
                    WarnBaseConditionBo baseConditionBo = conditionList.get(index);
                    String operator = baseConditionBo.getOperator();
                    // 保存的预警条件
                    baseConditionRuleMap.put(baseConditionBo.getRuleValueUnique(), baseConditionBo.getName().getLocaleValue());
                    WarnCommonConditionBo commonConditionBo = allCommonConditions.get(baseConditionBo.getRuleValueUnique());
                    // Value and range checks run only for conditions the scene still defines;
                    // unknown ones are reported as deleted further down.
                    if(commonConditionBo != null){
                        // 已选值为空并且必须填写
                        checkSelectValueEmpty(dataEntity, baseConditionBo, operator);
                        // 校验已选值是否包含在可选范围内
                        checkSelectValueInOptionalRange(dataEntity, baseConditionBo);
                    }
                }
                // Runs once per entity after all conditions are checked, and only when
                // basecondition JSON exists.
                checkLogicExpression(baseConditionReturnVo,dataEntity);
            }
            // 切出必填字段中已存在的预警条件
            for (Map.Entry<String, String> ruleEntry : baseConditionRuleMap.entrySet()) {
                mustInputConditions.remove(ruleEntry.getKey());
            }

            // 切出常用条件已被删除的预警条件
            for (Map.Entry<String, WarnCommonConditionBo> conditionEntry : allCommonConditions.entrySet()) {
                baseConditionRuleMap.remove(conditionEntry.getKey());
            }

            if(!mustInputConditions.isEmpty()){
                // The missing names are joined with commas into a single message.
                addErrorMessage(dataEntity,ResManager.loadKDString(MessageFormat.format("缺少常用条件中的必填条件“{0}”。",
                        StringUtils.join(mustInputConditions.values(),",")),"WarnSchemeBaseConditionValidator_14",
                        "hrmp-hrcs-warn-opplugin", new Object[0]));
            }

            // 被删除的预警条件
            if(!baseConditionRuleMap.isEmpty()){
                addErrorMessage(dataEntity,ResManager.loadKDString(MessageFormat.format("预警条件“{0}”已被删除，请刷新页面后重试。",
                        StringUtils.join(baseConditionRuleMap.values(),",")),"WarnSchemeBaseConditionValidator_9",
                        "hrmp-hrcs-warn-opplugin", new Object[0]));
            }
        }
    }

    /**
     * 校验已选值为空并且必填的情况
     * @param dataEntity
     * @param baseConditionBo
     * @param operator
     */
    private void checkSelectValueEmpty(ExtendedDataEntity dataEntity,WarnBaseConditionBo baseConditionBo , String operator){
        // Operators that need no value, and operators that are empty or unknown, skip the value
        // checks.
        if(isNeedValue(operator)){
            if(baseConditionBo.isMustInput()){
                // A missing value type is reported, but the value itself is still checked below.
                if(HRStringUtils.isEmpty(baseConditionBo.getValueType())){
                    addErrorMessageTemp(dataEntity,ResManager.loadKDString(MessageFormat.format("请设置“{0}”的值类型。",baseConditionBo.getName().getLocaleValue()),"WarnSchemeBaseConditionValidator_2",
                            "hrmp-hrcs-warn-opplugin", new Object[0]));
                }
                // 已选值
                String value = trim(baseConditionBo.getSelectValue());
                if(HRStringUtils.isEmpty(value)){
                    addErrorMessageTemp(dataEntity,ResManager.loadKDString(MessageFormat.format("请配置条件“{0}”的值。",baseConditionBo.getName().getLocaleValue()),"WarnSchemeBaseConditionValidator_3",
                            "hrmp-hrcs-warn-opplugin", new Object[0]));
                }else if((DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(baseConditionBo.getValueType()) ||
                        DataTypeEnum.INTEGER.getDataTypeKey().equals(baseConditionBo.getValueType())) && !checkIsNum(value)){
                    addErrorMessageTemp(dataEntity,ResManager.loadKDString(MessageFormat.format("请确保条件{0}的值为数字。",baseConditionBo.getName().getLocaleValue()),"WarnSchemeBaseConditionValidator_4",
                            "hrmp-hrcs-warn-opplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * 新增错误提示信息，避免一次保存出现多次“保存失败，”的情况
     * @param dataEntity
     * @param content
     */
    private void addErrorMessageTemp(ExtendedDataEntity dataEntity, String content) {
        // Only the first error in the whole validate result, across all entities, gets the "保存失败，"
        // prefix; later ones are added as given. Errors added directly with addErrorMessage count
        // toward this but never get the prefix.
        if (this.getValidateResult().getAllErrorInfo().size() == 0) {
            addErrorMessage(dataEntity, String.format("%s%s",
                    ResManager.loadKDString("保存失败，","WarnSchemeBaseConditionValidator_13",
                    "hrmp-hrcs-warn-opplugin", new Object[0]),content));
        }else{
            addErrorMessage(dataEntity, content);
        }
    }

    /**
     * 校验已选值是否包含在可选范围内
     * @param dataEntity
     * @param baseConditionBo
     */
    private void checkSelectValueInOptionalRange(ExtendedDataEntity dataEntity,WarnBaseConditionBo baseConditionBo){
        // optionalRange holds the allowed values or bounds as comma-separated text, and its form
        // depends on the value type.
        String optionalRange = baseConditionBo.getOptionalRange();
        String selectValue = baseConditionBo.getSelectValue();
        if(HRStringUtils.isNotEmpty(optionalRange)){
            // Plain long values (not base-data ids), BIGDECIMAL and INTEGER all use a numeric
            // "min,max" range.
            if(isNotBaseDataLongId(baseConditionBo) || DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(baseConditionBo.getValueType())
                    || DataTypeEnum.INTEGER.getDataTypeKey().equals(baseConditionBo.getValueType()) ){
                if(HRStringUtils.isNotEmpty(selectValue)){
                    // A non-numeric value is reported and range checking stops for this condition.
                    if(!checkIsNum(selectValue)){
                        addErrorMessageTemp(dataEntity,ResManager.loadKDString(MessageFormat.format("“{0}”预警条件值格式有误，请填写数值类型的值。",baseConditionBo.getName().getLocaleValue()),"WarnSchemeBaseConditionValidator_10",
                                "hrmp-hrcs-warn-opplugin", new Object[0]));
                        return;
                    }
                    // numRange[0] is the lower bound and numRange[1] the upper, both inclusive.
                    // Example: range "1,100", value "150" compares greater than 100 and reports
                    // "1~100". A range without a comma or with non-numeric bounds throws, and the
                    // throw ends in validate's generic message.
                    String[] numRange = optionalRange.split(",");
                    if(new BigDecimal(selectValue).compareTo(new BigDecimal(numRange[0])) < 0 || new BigDecimal(selectValue).compareTo(new BigDecimal(numRange[1])) > 0){
                        addErrorMessageTemp(dataEntity,ResManager.loadKDString(MessageFormat.format("“{0}”预警条件的值不在可选范围“{1}”内。",baseConditionBo.getName().getLocaleValue(),optionalRange.replace(",","~")),"WarnSchemeBaseConditionValidator_11",
                                "hrmp-hrcs-warn-opplugin", new Object[0]));
                        // Returns early so no further messages are added for this condition.
                        return;
                    }
                }
            }else if(DataTypeEnum.DATETIME.getDataTypeKey().equals(baseConditionBo.getValueType())){
                if(HRStringUtils.isNotEmpty(selectValue)){
                    // Date bounds are parsed the same way as the value with Joda DateTime; both
                    // ends are inclusive and text that cannot be parsed throws into validate's
                    // catch.
                    String[] dateRange = optionalRange.split(",");
                    if(new DateTime(selectValue).isBefore(new DateTime(dateRange[0])) ||
                            new DateTime(selectValue).isAfter(new DateTime(dateRange[1]))){
                        // Both bounds are shown in the user's date format, joined by "~".
                        addErrorMessageTemp(dataEntity,ResManager.loadKDString(MessageFormat.format("“{0}”预警条件的值不在可选范围“{1}”内。",baseConditionBo.getName().getLocaleValue(),
                                HRDateTimeUtils.formatUserSettingFromString(dateRange[0]).concat("~")
                                .concat(HRDateTimeUtils.formatUserSettingFromString(dateRange[1]))),"WarnSchemeBaseConditionValidator_11",
                                "hrmp-hrcs-warn-opplugin", new Object[0]));
                    }
                }
            }else {
                // All other types are treated as a list of allowed options.
                checkCommonSelectValueAndOptionRange(dataEntity, baseConditionBo);
            }
        }
    }

    /**
     * 校验条件逻辑表达式
     *
     * @param baseConditionReturnVo 基础条件对象
     * @param dataEntity
     */
    private void checkLogicExpression(WarnBaseConditionReturnVo baseConditionReturnVo, ExtendedDataEntity dataEntity) {
        // expressList gives the logic keys defined for the conditions; expressStr is the
        // space-separated expression written by the user.
        List<WarnFilterLogicExprBo> expressList = baseConditionReturnVo.getLogicExpressList();
        List<WarnBaseConditionBo> baseConditionBos = baseConditionReturnVo.getBaseConditionBos();
        String expressStr = baseConditionReturnVo.getLogicExpressStr();

        // Nothing is checked only when there are no conditions and no expression; an expression
        // without conditions is still checked.
        if(baseConditionBos.isEmpty() && HRStringUtils.isEmpty(expressStr)){
            return;
        }
        // 所有逻辑key
        Set<String> expressNameList = expressList.stream().map(WarnFilterLogicExprBo::getName).collect(Collectors.toSet());
        // With spaces removed, the expression must be keys joined by AND or OR with optional
        // brackets. Example: "( T01 AND T02 ) OR T03" becomes "(T01ANDT02)ORT03" and matches. The
        // pattern does not count brackets, which is why they are counted below.
        String pattern = "^\\(*T[0-9]+\\)*((AND|OR)\\(*T[0-9]+\\)*)*$";
        if(!Pattern.matches(pattern,expressStr.replaceAll(" ",""))){
            // Token checks still run after a shape error, so one save can report several
            // expression errors.
            addErrorMessage(dataEntity, ResManager.loadKDString("条件逻辑表达式配置错误。","WarnSchemeBaseConditionValidator_5",
                    "hrmp-hrcs-warn-opplugin", new Object[0]));
        }
        // Tokens must be separated by single spaces; runs of spaces give empty pieces, which are
        // skipped below.
        String[] split = expressStr.split(" ");
        // 左括号个数
        int leftBracket = 0;
        // 右括号个数
        int rightBracket = 0;
        for(String key : split){
            if(HRStringUtils.isEmpty(key) || "AND".equals(key) || "OR".equals(key)){
                continue;
            }
            if("(".equals(key)){
                leftBracket++;
                continue;
            }
            if(")".equals(key)){
                rightBracket++;
                continue;
            }
            // Keys accepted by the shape pattern but with a single digit, such as "T1", fail here
            // and are reported as invalid characters.
            if(LOGIC_KEY_PATTERN.matcher(key).matches()){
                // 判断是否包含在左侧已设定的条件中,有可能出现获取不到条件的情况
                if(!expressNameList.contains(key)){
                    addErrorMessage(dataEntity, ResManager.loadKDString(MessageFormat.format("获取条件“{0}”失败，请删除后重新配置。",key),"WarnSchemeBaseConditionValidator_6",
                            "hrmp-hrcs-warn-opplugin", new Object[0]));
                }
            }else{
                addErrorMessage(dataEntity, ResManager.loadKDString(MessageFormat.format("条件逻辑表达式中存在无效字符“{0}”。",key),"WarnSchemeBaseConditionValidator_7",
                        "hrmp-hrcs-warn-opplugin", new Object[0]));
            }
        }
        // Only the counts are compared, not the order in which the brackets appear.
        if(leftBracket != rightBracket){
            addErrorMessage(dataEntity, ResManager.loadKDString("条件逻辑表达式的括号数量不匹配。","WarnSchemeBaseConditionValidator_8",
                    "hrmp-hrcs-warn-opplugin", new Object[0]));
        }
    }


    /**
     * 获取条件逻辑的下标固定为T01,T02...
     * @param index
     * @return
     */
    private String getConditionTag(int index){
        // A zero-based index gives a two-digit tag up to 99: index 0 gives "T01" and index 9 gives
        // "T10".
        return index < 9 ? "T0" + (index + 1) : "T" + (index + 1);
    }


    /**
     * 判断条件是否需要值
     * @param operator
     * @return
     */
    private boolean isNeedValue(String operator){
        if(HRStringUtils.isEmpty(operator)){
            return false;
        }
        // Operators that the enum cannot resolve are treated as not needing a value.
        FilterOperatorEnum operatorEnum = FilterOperatorEnum.getEnum(operator);
        if(operatorEnum != null){
            return operatorEnum.isNeedValue();
        }
        return false;
    }

    /**
     * 校验是否为数字
     * @param num
     * @return
     */
    private boolean checkIsNum(String num){
        // Any text that BigDecimal can parse counts as a number: "12.5" and "1e3" pass, "abc"
        // fails, and null throws inside the try and gives false.
        boolean isNum = false;
        try {
            new BigDecimal(num);
            isNum = true;
        }catch (Exception e){
            isNum = false;
        }
        return isNum;
    }

    /**
     * 判断是否为非基础资料的长整型条件
     * @param baseConditionBo
     * @return
     */
    private boolean isNotBaseDataLongId(WarnBaseConditionBo baseConditionBo){
        // Returns true only for LONG values that are neither a base-data-like complex type nor a
        // base-data control, so base-data ids are handled as options and not as numeric ranges.
        String complexType = baseConditionBo.getComplexType();
        String controlType = baseConditionBo.getControlType();

        // 主数据 / 核算维度 ，直接return
        if(FieldComplexType.BASE_DATA.getValue().equals(complexType)
                || FieldComplexType.ADMIN_ORG.getValue().equals(complexType) ||
                FieldComplexType.HIS_BASE_DATA.getValue().equals(complexType)){
            return false;
        }

        // 控件为主数据控件
        if(FieldControlType.BASE_DATA.getValue().equals(controlType) || FieldControlType.HIS_BASE_DATA.getValue().equals(controlType)){
            return false;
        }

        // 仅长整型返回true
        return DataTypeEnum.LONG.getDataTypeKey().equals(baseConditionBo.getValueType());
    }

    // 校验已选值是否包含在可选范围内
    private void checkCommonSelectValueAndOptionRange(ExtendedDataEntity dataEntity, WarnBaseConditionBo baseConditionBo){
        // Matching is exact string equality with no trimming, so "A, B" does not match the options
        // "A,B".
        String selectValue = baseConditionBo.getSelectValue();
        String optionalRange = baseConditionBo.getOptionalRange();
        if(HRStringUtils.isNotEmpty(optionalRange) && HRStringUtils.isNotEmpty(selectValue)){
            String[] options = optionalRange.split(",");
            boolean find = false;
            // 多选类型
            if(selectValue.contains(",")){
                String[] defaultValues = selectValue.split(",");
                find = true;
                for (String value : defaultValues) {
                    boolean currentFind = false;
                    for (String option : options) {
                        if (value.equals(option)) {
                            currentFind = true;
                            break;
                        }
                    }
                    if (!currentFind) {
                        find = false;
                        break;
                    }
                }
            }else{
                // A single value passes only if it equals one option.
                for (String option : options) {
                    if (selectValue.equals(option)) {
                        find = true;
                        break;
                    }
                }
            }
            if(!find){
                // The message shows selectValueName, the display text, instead of the raw selected
                // ids.
                addErrorMessageTemp(dataEntity, ResManager.loadKDString(MessageFormat.format("“{0}”预警条件可选范围未包含已选值“{1}”，请修改。",
                        baseConditionBo.getName().getLocaleValue(),baseConditionBo.getSelectValueName()),"WarnSchemeBaseConditionValidator_12",
                        "hrmp-hrcs-warn-opplugin", new Object[0]));
            }
        }
    }

}
