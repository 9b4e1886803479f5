<#ftl output_format="HTML">
<#import "common.ftl" as c>
<#assign id = entityBusiness.id>
<#assign entityConfig = entityBusiness.entityConfig>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>实体业务配置 ${entityBusiness.entityBusinessCode}</title>
<style>form{display:inline} td{vertical-align:top}</style>
</head>
<body>
<p><a href="../show_entityBusiness_list">返回实体业务配置</a></p>
<h1>${entityBusiness.description!} <small>${entityBusiness.entityBusinessCode}</small></h1>
<p>实体：${entityConfig.entityInfo.path}　创建时间：${entityBusiness.createTime!}</p>
<#if need_to_be_sync>
<p><strong>实体的字段已变化，配置需要同步：</strong><a href="../showSyncInfo/${entityConfig.id}">查看并同步</a></p>
</#if>

<h2>业务信息</h2>
<table border="1" cellpadding="4">
  <tr><th>描述</th><td><@c.one action="../update_entityBusiness/${id}" name="description" value=entityBusiness.description! size=40/></td></tr>
  <tr><th>代号</th><td>
    <form id="codeForm" method="post" action="../update_entityBusiness/${id}" target="answer" onsubmit="return checkCode(this)">
      <input type="hidden" name="field_name" value="entityBusinessCode">
      <input name="entityBusinessCode" value="${entityBusiness.entityBusinessCode}" size="40">
      <button>保存</button> <span id="codeMessage"></span>
    </form>
  </td></tr>
  <tr><th>初始化查询语句</th><td><@c.one action="../update_entityBusiness/${id}" name="initWhere" value=entityBusiness.initWhere kind="area"/></td></tr>
  <tr><th>初始化排序语句</th><td><@c.one action="../update_entityBusiness/${id}" name="initOrder" value=entityBusiness.initOrder! size=40/></td></tr>
</table>

<h2>生成代码</h2>
<form method="post" action="../../staticpage/createComponent/${id}" target="answer">
  <input type="hidden" name="createType" value="0">
  <table border="1" cellpadding="4">
    <tr><th>Controller 源码目录</th><td><input name="controllerPath" value="${controllerPath}" size="60"></td></tr>
    <tr><th>Controller 包</th><td><input name="controllerPackage" value="${controllerPackage}" size="60"></td></tr>
    <tr><th>Controller 类</th><td><input name="controllerClass" value="${controllerClass}" size="40"></td></tr>
    <tr><th>REST Controller 类</th><td><input name="restControllerClass" value="${restControllerClass}" size="40"></td></tr>
    <tr><th>请求路径</th><td><input name="controllerRequest" value="${controllerRequest}" size="40"></td></tr>
    <tr><th>Service 源码目录</th><td><input name="servicePath" value="${servicePath}" size="60"></td></tr>
    <tr><th>Service 包</th><td><input name="servicePackage" value="${servicePackage}" size="60"></td></tr>
    <tr><th>Service 类</th><td><input name="serviceClass" value="${serviceClass}" size="40"></td></tr>
    <tr><th>页面目录</th><td><input name="jspPath" value="${jspPath}" size="60"></td></tr>
  </table>
  <button>生成页面与代码</button>
  <button formaction="../../wx/staticpage/createComponent/${id}">生成移动端页面与代码</button>
</form>
<p><a href="../../dynamicpage/${id}/list" target="_blank">打开列表页（动态）</a></p>

<h2>字段（全局）</h2>
<#assign ids = fieldConfig_global?map(fc -> fc.id)>
<table border="1" cellpadding="4">
  <tr><th>字段</th><th>类型</th><th>描述</th><th>列表</th><th>增加</th><th>修改</th><th>详细</th><th>搜索</th><th>表单控件</th><th>对齐</th><th>操作</th></tr>
  <#list fieldConfig_global as fc>
  <#assign action = "../update_fieldInfo/" + fc.id>
  <tr>
    <td>${c.fieldName(fc)}</td>
    <td>${fc.type}</td>
    <td><@c.one action=action name="description" value=fc.description!/></td>
    <td><@c.one action=action name="isListShow" value=fc.isListShow kind="bool"/></td>
    <td><@c.one action=action name="isAddShow" value=fc.isAddShow kind="bool"/></td>
    <td><@c.one action=action name="isUpdateShow" value=fc.isUpdateShow kind="bool"/></td>
    <td><@c.one action=action name="isDetailShow" value=fc.isDetailShow kind="bool"/></td>
    <td><@c.one action=action name="isSearch" value=fc.isSearch kind="bool"/></td>
    <td><@c.one action=action name="formFieldType" value=fc.formFieldType.name() kind="enum" options=eFormFieldType/></td>
    <td><@c.one action=action name="listAlign" value=fc.listAlign.name() kind="enum" options=listAligments/></td>
    <td>
      <@c.up action="../setOrderCode" header="orderCode" ids=ids i=fc?index/>
      <form method="post" action="../delete_fieldConfig/${fc.id}" target="answer"><button>删除</button></form>
    </td>
  </tr>
  </#list>
</table>
<p>统计函数：<#list aggregateFunTypes as f>${f}<#sep>、</#list></p>

<h2>页面配置</h2>
<p>
  <a href="../pathInfoConfig/${id}" target="sub">路径</a> |
  <a href="../listConfig/${id}" target="sub">列表</a> |
  <a href="../audConfig/${id}" target="sub">表单</a> |
  <a href="../qogaConfig/${id}" target="sub">查询</a> |
  <a href="../cssjsInfo_show/${id}" target="sub">CSS/JS</a>
</p>
<iframe name="sub" title="页面配置" src="../listConfig/${id}" style="width:100%;height:700px"></iframe>

<@c.answer/>
<script>
// validate_code answers "yes" when the code is taken; only a free code is saved.
function checkCode(form) {
  var code = form.entityBusinessCode.value.trim();
  var message = document.getElementById('codeMessage');
  if (code === '') { message.textContent = '代号不能为空'; return false; }
  fetch('../validate_code/' + encodeURIComponent(code), {method: 'POST'})
    .then(function (r) { return r.text(); })
    .then(function (answer) {
      if (answer === 'no') { message.textContent = ''; form.submit(); }
      else { message.textContent = answer === 'yes' ? '代号已被使用' : '检查失败'; }
    });
  return false;
}
</script>
</body>
</html>
