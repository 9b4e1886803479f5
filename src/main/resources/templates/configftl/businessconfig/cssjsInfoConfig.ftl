<#ftl output_format="HTML">
<#import "common.ftl" as c>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>CSS/JS 引用</title>
</head>
<body>
<h2>列表页引用的 CSS/JS</h2>
<form method="post" action="../cssjsInfo_action" target="answer">
  <#if cssjsInfo??><input type="hidden" name="id" value="${cssjsInfo.id}"></#if>
  <input type="hidden" name="entityBusinessID" value="${entityBusinessID}">
  <textarea name="cssJs" rows="8" cols="80"><#if cssjsInfo??>${cssjsInfo.cssJs!}</#if></textarea><br>
  <button>保存</button>
</form>
<@c.answer/>
</body>
</html>
