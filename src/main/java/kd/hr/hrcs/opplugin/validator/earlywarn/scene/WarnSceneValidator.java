/*
 * Checks warning-scene records according to the operation key. On save, the first record's data
 * filter goes through the rule-engine condition check, then the validator makes sure that no field
 * still used by a warning scheme has been dropped from the scene. On nextstep, each record's
 * number, name and description are checked for presence, and the number is checked for format. On
 * delete, scenes that any warning scheme points to are blocked. Any exception in these paths is
 * logged and swallowed, so a failure adds no error of its own.
 */
package kd.hr.hrcs.opplugin.validator.earlywarn.scene;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnSchemeService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.WarnCalcFieldService;
import kd.hr.hrcs.common.constants.earlywarn.WarnSceneFieldConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarningSceneConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

/**
 * @description 预警对象校验器
 */
@ExcludeFromJacocoGeneratedReport
public class WarnSceneValidator extends AbstractValidator
    implements WarnSceneFieldConstants, WarningSceneConstants {

  private static final Log LOGGER = LogFactory.getLog(WarnSceneValidator.class);

  @Override
  public boolean isAddBillNoForContent() {
    return false;
  }

  @Override
  public void validate() {
    // Errors added before an exception stay on the result, but the rest of that branch is skipped
    // without flagging the record.
    try {
      String operation = this.getOperateKey();
      ExtendedDataEntity[] dataEntities = this.getDataEntities();
      if (HRStringUtils.equals(operation, "save")) {
        // Save inspects only index 0. An empty array throws here, and the catch below only logs
        // it.
        ExtendedDataEntity dataEntity = dataEntities[0];
        String dataFilter = dataEntity.getDataEntity().getString("datafilter");
        if (StringUtils.isNotEmpty(dataFilter)) {
          // When the condition check fails, each message in its list becomes a separate error on
          // the same record.
          RuleValidateInfo info = RuleValidateUtil.validCondition(dataFilter, true);
          if (!info.isSuccess()) {
            for (String msg : info.getMsgList()) {
              this.addErrorMessage(dataEntity, msg);
            }
          }
        }
        // 校验查询字段是否引用预警方案
        validateQueryFieldRefByScheme(dataEntity);
      } else if ("nextstep".equals(operation)) {
        // Both checks run on every record. checkFormatError ignores an empty number, so an empty
        // number is reported once, as missing, and not also as badly formatted.
        this.checkMustInput();
        this.checkFormatError();
      } else if (HRStringUtils.equals(operation, "delete")) {
        // The message form depends on this flag. Deleting one scene gives text without its name. A
        // batch delete prefixes each message with the scene name so the errors can be told apart.
        boolean single = dataEntities.length == 1;
        for (ExtendedDataEntity dataEntity : dataEntities) {
          final HRBaseServiceHelper warnSchemeServiceHelper = new HRBaseServiceHelper("hrcs_warnscheme");
          // This queries warning schemes whose warnscene matches this scene's key. The scheme
          // names are quoted and joined with a full-width comma, so schemes A and B give “A”，“B”.
          DynamicObjectCollection dynamicObjectCollection = warnSchemeServiceHelper.queryOriginalCollection(
                  "name,warnscene", new QFilter[]{new QFilter("warnscene", "in",
                  dataEntity.getDataEntity().getPkValue())});
          if (dynamicObjectCollection.size() > 0) {
            if (single) {
              this.addErrorMessage(dataEntity, String.format(
                  ResManager.loadKDString("删除失败，该预警场景已被预警方案%1$s引用。",
                          "WarnSceneValidator_5",
                          "hrmp-hrcs-warn-opplugin",
                          new Object[0]),
                  dynamicObjectCollection.stream().map(it -> "“"+it.getString("name")+"”").collect(Collectors.joining("，"))));
            } else {
              this.addErrorMessage(dataEntity, String.format(
                  ResManager.loadKDString("%1$s：删除失败，该预警场景已被预警方案%2$s引用。",
                          "WarnSceneValidator_4",
                          "hrmp-hrcs-warn-opplugin",
                          new Object[0]),
                  dataEntity.getDataEntity().getString("name"),
                      dynamicObjectCollection.stream().map(it -> "“"+it.getString("name")+"”").collect(Collectors.joining("，"))));
            }
          }
        }
      }
    } catch (Exception exception) {
      LOGGER.error("WarnSceneValidator_validate_error:", exception);
    }
  }

  /**
   * 校验查询字段是否被方案引用，如果被引用，那么不能删除。
   */
  private void validateQueryFieldRefByScheme(ExtendedDataEntity sceneObjEntity) {
    // The cast requires the bill key to be a Long.
    Long sceneObjPkId = (Long) sceneObjEntity.getBillPkId();
    DynamicObject sceneDy = sceneObjEntity.getDataEntity();
    // A scene not loaded from the database is new, so no scheme can reference it yet and the check
    // is skipped.
    if (!sceneDy.getDataEntityState().getFromDatabase()) {
      return;
    }
    // 查询字段
    List<WarnQueryFieldBo> queryFields = Lists.newArrayListWithExpectedSize(0);
    // 计算字段
    List<WarnCalFieldBo> calFields = Lists.newArrayListWithExpectedSize(0);

    // The submitted field lists arrive as JSON arrays in operation option variables. A missing
    // variable defaults to empty, and then no field counts as submitted.
    String queryFieldsStr = this.getOption().getVariableValue("queryFields", "");
    String calFieldsStr = this.getOption().getVariableValue("calculateFields", "");

    // 查询字段别名set
    Set<String> fieldAliasSet = Sets.newHashSetWithExpectedSize(16);

    if (HRStringUtils.isNotEmpty(queryFieldsStr)) {
      queryFields = JSON.parseArray(queryFieldsStr, WarnQueryFieldBo.class);
    }

    if (HRStringUtils.isNotEmpty(calFieldsStr)) {
      // Only selected calculated fields count as submitted. An unselected one is treated as
      // removed from the scene.
      calFields = JSON.parseArray(calFieldsStr, WarnCalFieldBo.class);
      // 只取选中的
      calFields =
          calFields.stream().filter(WarnCalFieldBo::getSelected).collect(Collectors.toList());
    }

    // 查询字段&计算字段的别名set
    fieldAliasSet.addAll(queryFields.stream().map(QueryFieldCommonBo::getFieldAlias).collect(Collectors.toSet()));
    // Query-field aliases and calculated-field numbers share one set, so a scheme reference is
    // satisfied by a name of either kind.
    fieldAliasSet.addAll(calFields.stream().map(WarnCalFieldBo::getFieldNumber).collect(Collectors.toSet()));

    // Everything from here builds, per referencing scheme, the set of field names it uses. That
    // set combines the condition fields, the message-template fields and the receiver entries'
    // rcuser values.
    DynamicObject[] refSchemeDys = WarnSchemeService.getSceneRefSchemeDys(sceneObjPkId);

    // 所有方案引用的字段
    Set<String> refFieldAll = Sets.newHashSetWithExpectedSize(16);
    // 方案中引用的字段
    Map<String, Set<String>> refFieldMap = Maps.newHashMapWithExpectedSize(16);

    if (refSchemeDys != null && refSchemeDys.length > 0) {
      // Message configs for all schemes are fetched in one call and keyed by sourceid. If two
      // configs share a source, the later one wins.
      DynamicObject[] schemeMsgConfDys = WarnSchemeService.getSchemeMsgConfDys(Arrays.stream(refSchemeDys).map(DataEntityBase::getPkValue).toArray());
      Map<Object, DynamicObject> schemeIdToMsgConf = Arrays.stream(schemeMsgConfDys).collect(
          Collectors.toMap(dy -> dy.get("sourceid"), Function.identity(), (x, y) -> y));
      for (DynamicObject refSchemeDy : refSchemeDys) {
        // 方案引用的字段收集
        Set<String> refFields = Sets.newHashSetWithExpectedSize(16);
        refFields.addAll(WarnSchemeService.getSchemeDyBCRefFieldAlias(refSchemeDy));
        DynamicObject msgConfig = schemeIdToMsgConf.get(refSchemeDy.getPkValue());
        if (msgConfig != null) {
          // 消息模板引用的字段
          refFields.addAll(WarnSchemeService.getMsgConfigRefFieldAlias(msgConfig));
        }
        // 接收人引用的字段
        DynamicObjectCollection detailEntry = refSchemeDy.getDynamicObjectCollection("rcrelationentryentity");
        if (detailEntry != null) {
          refFields.addAll(detailEntry.stream().map(m -> m.getString("rcuser")).collect(Collectors.toSet()));
        }
        // Schemes are keyed by name, and that name is what later appears in the error text.
        refFieldMap.put(refSchemeDy.getString("name"), refFields);
      }
    }
    // 将提交的查询&计算字段剔除
    for (Map.Entry<String, Set<String>> entry : refFieldMap.entrySet()) {
      // This mutates the sets in refFieldMap, so each scheme keeps only the fields it references
      // that the user no longer submits. The loop below relies on that to pick the blocking
      // schemes.
      entry.getValue().removeAll(fieldAliasSet);
      // After the removal above, refFieldAll holds every referenced name that is no longer
      // submitted. For example, scheme S uses {a, b, c} and {a, b} is submitted, so S keeps {c}
      // and refFieldAll is {c}.
      refFieldAll.addAll(entry.getValue());
    }
    // 如果有引用的字段，则需要判断这些字段是否与数据库的字段匹配，不匹配则报错
    if (!refFieldAll.isEmpty()) {
      // 数据库查出的查询字段
      DynamicObject[] dbQueryFields = WarningSceneService.getInstance()
          .loadSceneQueryFieldsByFieldAlias(sceneObjPkId, refFieldAll);
      // 数据库查出的query字段所对应的业务对象
      Set<String> entityNumbers = Arrays.stream(dbQueryFields).map(e -> e.getString("entitynumber")).collect(Collectors.toSet());
      // 数据库业务对象中未出现在提交的查询字段里的部分
      Set<String> entityNumberRemain = Sets.newHashSetWithExpectedSize(16);
      entityNumberRemain.addAll(entityNumbers);
      // What remains are business objects that own a still-referenced stored field yet have no
      // field at all in the submission. That means the whole object was deselected.
      entityNumberRemain.removeAll(queryFields.stream().map(e -> e.getEntityNumber()).collect(Collectors.toSet()));
      Set<String> refSchemeNames = Sets.newHashSetWithExpectedSize(16);
      for (Map.Entry<String, Set<String>> entry : refFieldMap.entrySet()) {
        // Only schemes left with at least one unsatisfied reference are named in the messages
        // below.
        if (entry.getValue().size() > 0) {
          refSchemeNames.add(entry.getKey());
        }
      }
      // 取消选中的业务对象要剔除
      if (entityNumberRemain.size() > 0) {
        Set<String> entityNames = entityNumbers.stream().map(e -> EntityMetadataCache.getDataEntityType(e).getDisplayName().getLocaleValue()).collect(Collectors.toSet());
        this.addErrorMessage(sceneObjEntity, MessageFormat.format(
        ResManager.loadKDString("修改失败，预警方案“{1}”引用了此预警对象中“{0}”的字段。",
                "WarnSceneValidator_1",
                "hrmp-hrcs-warn-opplugin",
                new Object[0]),
        String.join("”、“",entityNames), String.join("”、“", refSchemeNames)));
        return;
      }
      else if (entityNumbers == null || entityNumbers.size() == 0) {
        // 查询出计算字段
        DynamicObject[] calculateFields = WarnCalcFieldService.getInstance().loadAllFieldCalFieldsBySourceId(sceneObjPkId);
        Set<String> calFieldNames = Arrays.stream(calculateFields)
                .filter(e -> refFieldAll.contains(e.getString("number")))
                .map(e -> e.getString("name"))
                .collect(Collectors.toSet());
        this.addErrorMessage(sceneObjEntity,
            MessageFormat.format(
                ResManager.loadKDString("“{0}”计算字段删除失败，该字段已被预警方案“{1}”引用。",
                                "WarnSceneValidator_6",
                                "hrmp-hrcs-warn-opplugin",
                                new Object[0]),
                String.join("”、“",calFieldNames), String.join("”、“", refSchemeNames)));
        return;
      }
      // The third case is when every owning object is still submitted but individual referenced
      // fields were deselected. The message lists the object names, the stored field names and the
      // scheme names.
      Set<String> entityNames = entityNumbers.stream().map(e -> EntityMetadataCache.getDataEntityType(e).getDisplayName().getLocaleValue()).collect(Collectors.toSet());
      this.addErrorMessage(sceneObjEntity, MessageFormat.format(
          ResManager.loadKDString("“{0}”业务对象中的“{1}”字段取消选中失败，其已被预警方案“{2}”引用。",
                          "WarnSceneValidator_2",
                          "hrmp-hrcs-warn-opplugin",
                          new Object[0]),
              String.join("”、“",entityNames), String.join("”、“", Arrays.stream(dbQueryFields).map(e -> e.getString("fieldname")).collect(Collectors.toList())), String.join("”、“", refSchemeNames)));
    }
  }

  /**
   * Collects every missing required property of a record into one error. The field keys are joined
   * with commas, and the quoted display names are joined with 、. If number and description are
   * both empty, the keys are "number,description" and the text names both properties.
   */
  private void checkMustInput() {
    ExtendedDataEntity[] dataEntities = this.getDataEntities();
    for (ExtendedDataEntity dataEntity : dataEntities) {
      DynamicObject entity = dataEntity.getDataEntity();
      DynamicObjectType objectType = entity.getDynamicObjectType();
      List<String> emptyPropertyNames = Lists.newArrayListWithExpectedSize(10);
      String number = entity.getString("number");
      List<String> emptyProperties = Lists.newArrayListWithExpectedSize(3);
      if (HRStringUtils.isEmpty(number)) {
        emptyPropertyNames.add(
            "“" + objectType.getProperty("number").getDisplayName().getLocaleValue() + "”");
        emptyProperties.add("number");
      }
      ILocaleString name = entity.getLocaleString("name");
      // A localized name counts as empty when it is null, when it has no locales, or when every
      // locale value is empty. A single filled language is enough to pass.
      if (name == null
          || name.isEmpty()
          || name.values().stream().allMatch(HRStringUtils::isEmpty)) {
        emptyPropertyNames.add(
            "“" + objectType.getProperty("name").getDisplayName().getLocaleValue() + "”");
        emptyProperties.add("name");
      }
      ILocaleString description = entity.getLocaleString("description");
      if (description == null
          || description.isEmpty()
          || description.values().stream().allMatch(HRStringUtils::isEmpty)) {
        emptyPropertyNames.add(
            "“" + objectType.getProperty("description").getDisplayName().getLocaleValue() + "”");
        emptyProperties.add("description");
      }
      if (!emptyPropertyNames.isEmpty()) {

        this.addErrorMessage(
            dataEntity,
            String.join(",", emptyProperties),
            MessageFormat.format(
                ResManager.loadKDString("请按要求填写{0}。",
                        "WarnSceneValidator_0",
                        "hrmp-hrcs-warn-opplugin",
                        new Object[0]),
                String.join("、", emptyPropertyNames)));
      }
    }
  }

  /**
   * Only ASCII letters, digits and underscores are allowed. "ab_1" matches and "ab-1" does not.
   * The pattern also matches an empty string, which is why the caller checks for non-empty first.
   */
  private static final Pattern NUMBER_PATTERN = Pattern.compile("^[a-zA-Z0-9_]*$");

  private void checkFormatError() {
    ExtendedDataEntity[] dataEntities = this.getDataEntities();
    for (ExtendedDataEntity dataEntity : dataEntities) {
      DynamicObject entity = dataEntity.getDataEntity();
      String number = entity.getString("number");
      if (HRStringUtils.isNotEmpty(number) && !NUMBER_PATTERN.matcher(number).matches()) {
        this.addErrorMessage(
            dataEntity,
            ResManager.loadKDString("编码仅支持英文大小写、数字与下划线。",
                    "WarnSceneValidator_7",
                    "hrmp-hrcs-warn-opplugin",
                    new Object[0]));
      }
    }
  }

  /**
   * Records every error passed to it under the code "MUST_INPUT_ERROR", together with the given
   * field keys, so the message can be tied to those fields. In this class only checkMustInput
   * calls it. The two-argument calls elsewhere go to the inherited method.
   */
  protected void addErrorMessage(ExtendedDataEntity dataEntity, String fieldKeys, String content) {
    Object pkId = dataEntity.getBillPkId();
    int dataIndex = dataEntity.getDataEntityIndex();
    // 构建错误信息
    ValidationErrorInfo info =
        new ValidationErrorInfo(fieldKeys, pkId, dataIndex, dataEntity.getRowIndex(), "MUST_INPUT_ERROR",
            this.getOperationName(), content, ErrorLevel.Error);
    // 设置实体标识
    info.setEntityKey(this.getEntityKey());
    // 设置分录索引
    info.setSubRowIndex(dataEntity.getSubRowIndex());
    info.setFieldKey(fieldKeys);
    this.validateResult.addErrorInfo(info);
    // Adding the record to the false entities marks it as failed, so the operation does not go
    // ahead for it.
    this.getFalseDataEntities().add(dataEntity);
  }
}
