<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>路径信息</title>
</head>
<body>
<h2>路径信息：${entityBusiness.entityBusinessCode}</h2>
<p>生成代码时记录的请求路径。</p>
<table border="1" cellpadding="4">
  <tr><th>类型</th><th>路径</th><th>描述</th><th>静态页</th></tr>
  <#list entityBusiness.pathInfoSet as pathInfo>
  <tr>
    <td>${pathInfo.type}</td>
    <td>${pathInfo.path!}</td>
    <td>${pathInfo.description!}</td>
    <td>${pathInfo.isStatic?string("是", "否")}</td>
  </tr>
  <#else>
  <tr><td colspan="4">还没有生成过代码</td></tr>
  </#list>
</table>
<p>动态列表页：<a href="../../dynamicpage/${entityBusiness.id}/list" target="_blank">ct/dynamicpage/${entityBusiness.id}/list</a></p>
</body>
</html>
