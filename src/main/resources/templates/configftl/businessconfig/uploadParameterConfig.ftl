<#ftl output_format="HTML">
<#import "common.ftl" as c>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>附件参数</title>
</head>
<body>
<h2>附件参数</h2>
<#if uploadConfig??>
<form method="post" action="../saveUploadParameter" target="answer">
  <input type="hidden" name="id" value="${uploadConfig.id}">
  <input type="hidden" name="fieldConfigID" value="${uploadConfig.fieldConfigID!}">
  <p>删除记录时同时删除附件文件
    <select name="isDeleteFile"><option value="true"<#if uploadConfig.isDeleteFile> selected</#if>>是</option><option value="false"<#if !uploadConfig.isDeleteFile> selected</#if>>否</option></select>
  </p>
  <button>保存</button>
</form>
<@c.answer/>
<#else>
<p>没有这项附件参数。</p>
</#if>
</body>
</html>
