<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>实体字段</title>
<style>form{display:inline}</style>
</head>
<body>
<p><a href="../entityinfos">返回实体信息</a></p>
<#if entityInfo??>
<h1>${entityInfo.name} <small>${entityInfo.description!}</small></h1>
<p>${entityInfo.path}<#if entityInfo.isArchive>（已归档）</#if><#if entityInfo.isDelete>（已删除）</#if></p>
<table border="1" cellpadding="4">
  <tr><th>字段</th><th>描述</th><th>类型</th><th>数据类型</th><th>长度</th><th>可为空</th><th>被映射一方</th><th>附件</th><th>关联实体</th><th>操作</th></tr>
  <#list entityInfo.fieldInfoSet?sort_by("initOrder") as fieldInfo>
  <tr>
    <td>${fieldInfo.name}</td>
    <td>${fieldInfo.description!}</td>
    <td>${fieldInfo.type}</td>
    <td>${fieldInfo.dataType!}</td>
    <td>${fieldInfo.length!}</td>
    <td>${fieldInfo.isEmpty?string("是", "否")}</td>
    <td>${fieldInfo.isMappedBy?string("是", "否")}</td>
    <td>${fieldInfo.isAttach?string("是", "否")}</td>
    <td><#if fieldInfo.relaEntity??>${fieldInfo.relaEntity.name}</#if></td>
    <td><form method="post" action="../deleteField/${fieldInfo.id}" target="answer"><button>删除</button></form></td>
  </tr>
  <#else>
  <tr><td colspan="10">没有字段</td></tr>
  </#list>
</table>
<p>结果：</p>
<iframe name="answer" title="结果" style="width:100%;height:3em"></iframe>
<#else>
<p>没有这个实体。</p>
</#if>
</body>
</html>
