<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>增加按钮</title>
</head>
<body>
<h2>增加按钮</h2>
<form method="post" action="../add_btnInfo_action">
  <input type="hidden" name="entityBusinessID" value="${entityBusinessID}">
  <p>名称 <input name="name"></p>
  <p>点击时执行的脚本<br><textarea name="jScript" rows="6" cols="60"></textarea></p>
  <p>图标 <input name="icon" size="30"></p>
  <p>有效 <select name="isValid"><option value="true">是</option><option value="false">否</option></select></p>
  <button>增加</button>
</form>
</body>
</html>
