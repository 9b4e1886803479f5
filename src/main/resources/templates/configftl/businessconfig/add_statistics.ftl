<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>增加统计项</title>
</head>
<body>
<h2>增加统计项</h2>
<form method="post" action="../add_statistics_action">
  <input type="hidden" name="entityBusinessID" value="${entityBusinessID}">
  <p>名称（也是统计语句中的别名） <input name="name"></p>
  <p>函数 <select name="funType"><#list aggregateFunTypes as f><option value="${f.name()}">${f}</option></#list></select></p>
  <p>统计字段 <input name="fieldName"></p>
  <button>增加</button>
</form>
</body>
</html>
