<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>增加链接列</title>
</head>
<body>
<h2>增加链接列</h2>
<form method="post" action="../add_fieldLink_action">
  <input type="hidden" name="entityConfigID" value="${entityConfigID}">
  <input type="hidden" name="isLink" value="true">
  <p>列名 <input name="description"></p>
  <p>列类型
    <select name="columnType">
      <option value="CUSTOM_LINK">CUSTOM_LINK 自定义链接</option>
      <option value="DETAIL_LINK">DETAIL_LINK 详细链接</option>
      <option value="UPDATE_LINK">UPDATE_LINK 修改链接</option>
    </select>
  </p>
  <p>链接脚本<br><textarea name="linkJS" rows="4" cols="60"></textarea></p>
  <p>列宽 <input name="listShowWidth" size="5"></p>
  <button>增加</button>
</form>
</body>
</html>
