<#ftl output_format="HTML">
<#import "common.ftl" as c>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>已增加统计项</title>
</head>
<body>
<h2>已增加统计项</h2>
<table border="1" cellpadding="4">
  <tr><th>编号</th><td>${statisticsInfo.id}</td></tr>
  <tr><th>名称</th><td>${statisticsInfo.name!}</td></tr>
  <tr><th>函数</th><td><@c.one action="update_statistics/" + statisticsInfo.id name="funType" value=statisticsInfo.funType.name() kind="enum" options=aggregateFunTypes/></td></tr>
  <tr><th>字段</th><td>${statisticsInfo.fieldName!}</td></tr>
</table>
<p>返回列表配置页并刷新即可看到新统计项。</p>
<@c.answer/>
</body>
</html>
