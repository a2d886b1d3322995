/*
 * Static helpers that find the warn schemes built on a scene and work out which field aliases each
 * scheme uses. getSceneRefSchemeDys loads a scene's schemes with their base condition JSON and
 * receiver rows, and getSchemeMsgConfDys loads the message configs for those scheme ids. The two
 * alias readers then turn a scheme's base condition and a config's content into sets of aliases.
 * The class holds only a compiled pattern and cannot be instantiated.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnBaseConditionReturnVo;

/**
 * 预警方案服务
 */
public final class WarnSchemeService {

    /** 消息内容中的字段引用，如 ${a.name} */
    private static final Pattern FIELD_REF_PATTERN = Pattern.compile("\\$\\{([^}]+)}");

    private WarnSchemeService() {
    }

    /**
     * 引用该场景的预警方案
     */
    public static DynamicObject[] getSceneRefSchemeDys(Long sceneId) {
        // Only id, name, basecondition and the rcuser column of the relation receiver entry are
        // read, so callers see no other scheme field.
        return new HRBaseServiceHelper("hrcs_warnscheme").query("id,name,basecondition,rcrelationentryentity.rcuser",
                new QFilter[]{new QFilter("warnscene", "=", sceneId)});
    }

    /**
     * 方案的消息配置
     */
    public static DynamicObject[] getSchemeMsgConfDys(Object[] schemeIds) {
        return new HRBaseServiceHelper("hrcs_warnmsgconfig").query("id,sourceid,content",
                new QFilter[]{new QFilter("sourceid", "in", schemeIds)});
    }

    /**
     * 方案基础条件引用的字段别名
     */
    public static Set<String> getSchemeDyBCRefFieldAlias(DynamicObject schemeDy) {
        String baseConditionJson = schemeDy.getString("basecondition");
        // An empty or missing basecondition gives an empty mutable set instead of a parse attempt.
        if (HRStringUtils.isEmpty(baseConditionJson)) {
            return Sets.newHashSet();
        }
        // The JSON is read as WarnBaseConditionReturnVo and only baseConditionBos is used; a null
        // list also gives an empty set. Duplicates collapse, so two conditions on c.enddate give
        // {c.enddate}.
        List<WarnBaseConditionBo> conditionList = SerializationUtils.fromJsonString(baseConditionJson,
                WarnBaseConditionReturnVo.class).getBaseConditionBos();
        return conditionList == null ? Sets.newHashSet()
                : conditionList.stream().map(WarnBaseConditionBo::getFieldAlias).collect(Collectors.toSet());
    }

    /**
     * 消息内容以 ${别名} 引用的字段别名
     */
    public static Set<String> getMsgConfigRefFieldAlias(DynamicObject msgConfig) {
        Set<String> fieldAliases = Sets.newHashSet();
        String content = msgConfig.getString("content");
        if (HRStringUtils.isNotEmpty(content)) {
            // Each match adds the text between the braces: "${a.name}的合同即将到期" gives {a.name}. An
            // unclosed "${a.name" adds nothing, and "${}" does not match because the group needs
            // at least one character.
            Matcher matcher = FIELD_REF_PATTERN.matcher(content);
            while (matcher.find()) {
                fieldAliases.add(matcher.group(1));
            }
        }
        return fieldAliases;
    }
}
