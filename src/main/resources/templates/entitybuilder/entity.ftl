<#--
  实体类源码模板（EntityBuilder 使用）。模型：entity（BuildEntity）、fieldInfoList（entitybuilder.formbean.FieldInfo 列表）、
  importInfo（字段类型、关联实体和各标志登记的全类名）、version。
  - 主键策略 entity.idPloy：0（及其他值）继承 IdEntity，32 位 uuid 字符串主键；1 为自增的 Integer 主键（IDENTITY）。
  - 字段类型：String/int/boolean/Date 为普通列（列名为字段名的小写）；Upload 为附件字段（@AttachField @Transient，
    另有 get<字段>Attachs() 取得附件）；m2o/o2o 以 <字段名小写>id 列关联，m2m 以表 <表名>_<字段名小写> 关联，
    关联实体用简单类名，其导入来自 importInfo。
  - hasAuditCreate：chuangJR（创建人）、chuangJShJ（创建时间），对象创建时取值；
    hasAuditModify：xiuGR（修改人）、xiuGShJ（修改时间），另有无参的 setXiuGR()/setXiuGShJ() 取当前用户和时间；
    hasDeleted：int 型逻辑删除字段 deleted；hasUpload：附件字段 attachments 及 getAttachmentList()。
  - 第一个 isShow 为 true 的 String/int/boolean/Date 字段作为显示字段（实现 RcsEntity）。
  - 实现 JSONString：主键、各列、关联（JSONObject.wrap）、日期为毫秒数；附件字段不输出。
-->
<#assign className = entity.className?trim>
<#assign table = (entity.tableName!"")?trim>
<#assign simpleTypes = ["String", "int", "boolean", "Date"]>
<#assign shown = fieldInfoList?filter(f -> f.isShow && simpleTypes?seq_contains(f.type))>
<#assign rcsField = (shown?size > 0)?then(shown[0].name, "")>
<#assign hasM2m = fieldInfoList?filter(f -> f.type == "m2m")?size gt 0>
<#assign intId = entity.idPloy == 1>
<#if (entity.packageName!"")?trim?has_content>
package ${entity.packageName?trim};

</#if>
<#assign imports = ["bap.core.annotation.Description", "javax.persistence.Column", "javax.persistence.Entity", "javax.persistence.Table",
	"org.json.JSONArray", "org.json.JSONObject", "org.json.JSONString"]>
<#if intId>
<#assign imports = imports + ["javax.persistence.GeneratedValue", "javax.persistence.GenerationType", "javax.persistence.Id"]>
<#else>
<#assign imports = imports + ["bap.core.domain.IdEntity"]>
</#if>
<#if rcsField?has_content>
<#assign imports = imports + ["bap.core.domain.RcsEntity"]>
</#if>
<#if hasM2m>
<#assign imports = imports + ["javax.persistence.JoinColumn", "javax.persistence.JoinTable"]>
</#if>
<#-- 找不到的关联实体（null）不导入，按同包的类引用；与本类同名的类不导入 -->
<#list importInfo as info>
<#if info?? && info?has_content && !info?ends_with("." + className) && !imports?seq_contains(info)>
<#assign imports = imports + [info]>
</#if>
</#list>
<#list imports?sort as info>
import ${info};
</#list>

/**
 * ${(entity.classDesc!"")?replace("*/", "*&#47;")}
 * <p>
 * 由实体生成器生成（版本 ${version!""}）。
 */
@Entity
<#if table?has_content>
@Table(name = "${table?j_string}")
</#if>
@Description("${(entity.classDesc!"")?j_string}")
public class ${className} <#if !intId>extends IdEntity </#if>implements <#if rcsField?has_content>RcsEntity, </#if>JSONString {

	private static final long serialVersionUID = 1L;
<#if intId>

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	@Description("主键")
	private Integer id;
</#if>
<#list fieldInfoList as f>

<#assign col = f.name?lower_case>
<#if f.type == "String">
	@Column(name = "${col}", length = ${f.length?c})
	@Description("${f.description?j_string}")
	private String ${f.name};
<#elseif f.type == "int" || f.type == "boolean" || f.type == "Date">
	@Column(name = "${col}")
	@Description("${f.description?j_string}")
	private ${f.type} ${f.name};
<#elseif f.type == "Upload">
	@AttachField
	@Transient
	@Description("${f.description?j_string}")
	private String ${f.name};
<#elseif f.type == "m2o">
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "${col}id")
	@Description("${f.description?j_string}")
	private ${f.releation} ${f.name};
<#elseif f.type == "o2o">
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "${col}id")
	@Description("${f.description?j_string}")
	private ${f.releation} ${f.name};
<#elseif f.type == "m2m">
	@ManyToMany
	@JoinTable(name = "${(table?has_content)?then(table, className?lower_case)}_${col}", joinColumns = @JoinColumn(name = "${className?lower_case}id"), inverseJoinColumns = @JoinColumn(name = "${col}id"))
	@Description("${f.description?j_string}")
	private Set<${f.releation}> ${f.name};
</#if>
</#list>
<#if entity.hasAuditCreate>

	@Column(name = "chuangjr", length = 50)
	@Description("创建人")
	private String chuangJR = AuthInfoUtil.getUserName();

	@Column(name = "chuangjshj", length = 19)
	@Description("创建时间")
	private String chuangJShJ = DateUtil.getNowStr();
</#if>
<#if entity.hasAuditModify>

	@Column(name = "xiugr", length = 50)
	@Description("修改人")
	private String xiuGR;

	@Column(name = "xiugshj", length = 19)
	@Description("修改时间")
	private String xiuGShJ;
</#if>
<#if entity.hasDeleted>

	@Column(name = "deleted")
	@Description("删除标记")
	private int deleted;
</#if>
<#if entity.hasUpload>

	@AttachField
	@Transient
	@Description("附件")
	private String attachments;
</#if>
<#if intId>

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
</#if>
<#list fieldInfoList as f>
<#assign type = (f.type == "Upload")?then("String", (f.type == "m2o" || f.type == "o2o")?then(f.releation!"", (f.type == "m2m")?then("Set<" + (f.releation!"") + ">", f.type)))>

	public ${type} get${f.name?cap_first}() {
		return ${f.name};
	}

	public void set${f.name?cap_first}(${type} ${f.name}) {
		this.${f.name} = ${f.name};
	}
<#if f.type == "Upload">

	public List<Attach> get${f.name?cap_first}Attachs() {
		return UploadStaticUtils.getAttachs(${className}.class, "${f.name}", getId());
	}
</#if>
</#list>
<#if entity.hasAuditCreate>

	public String getChuangJR() {
		return chuangJR;
	}

	public void setChuangJR(String chuangJR) {
		this.chuangJR = chuangJR;
	}

	public String getChuangJShJ() {
		return chuangJShJ;
	}

	public void setChuangJShJ(String chuangJShJ) {
		this.chuangJShJ = chuangJShJ;
	}
</#if>
<#if entity.hasAuditModify>

	public String getXiuGR() {
		return xiuGR;
	}

	public void setXiuGR(String xiuGR) {
		this.xiuGR = xiuGR;
	}

	/** 修改人取当前用户 */
	public void setXiuGR() {
		this.xiuGR = AuthInfoUtil.getUserName();
	}

	public String getXiuGShJ() {
		return xiuGShJ;
	}

	public void setXiuGShJ(String xiuGShJ) {
		this.xiuGShJ = xiuGShJ;
	}

	/** 修改时间取当前时间 */
	public void setXiuGShJ() {
		this.xiuGShJ = DateUtil.getNowStr();
	}
</#if>
<#if entity.hasDeleted>

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
</#if>
<#if entity.hasUpload>

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	public List<Attachment> getAttachmentList() {
		return UploadUtil.getAttachments(${className}.class, "attachments", getId());
	}
</#if>
<#if rcsField?has_content>

	@Override
	public String getRcsField() {
		return "${rcsField}";
	}

	@Override
	public Object getRcsValue() {
		return ${rcsField};
	}
</#if>

	@Override
	public String toJSONString() {
		JSONObject json = new JSONObject();
		json.put("id", JSONObject.wrap(getId()));
<#list fieldInfoList as f>
<#if f.type == "Date">
		json.put("${f.name}", ${f.name} == null ? JSONObject.NULL : (Object) ${f.name}.getTime());
<#elseif f.type == "m2m">
		json.put("${f.name}", ${f.name} == null ? new JSONArray() : new JSONArray(${f.name}));
<#elseif f.type == "m2o" || f.type == "o2o" || f.type == "String">
		json.put("${f.name}", JSONObject.wrap(${f.name}));
<#elseif f.type == "int" || f.type == "boolean">
		json.put("${f.name}", ${f.name});
</#if>
</#list>
<#if entity.hasAuditCreate>
		json.put("chuangJR", JSONObject.wrap(chuangJR));
		json.put("chuangJShJ", JSONObject.wrap(chuangJShJ));
</#if>
<#if entity.hasAuditModify>
		json.put("xiuGR", JSONObject.wrap(xiuGR));
		json.put("xiuGShJ", JSONObject.wrap(xiuGShJ));
</#if>
<#if entity.hasDeleted>
		json.put("deleted", deleted);
</#if>
		return json.toString();
	}
}
