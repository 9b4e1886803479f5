<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>增加关联数据列</title>
</head>
<body>
<h2>增加关联数据列</h2>
<p>选一个一对一或多对一字段，再选其关联实体的字段，例如 dept 的 name 显示为 dept.name。</p>
<#list toOneFieldConfigList as fc>
<#assign fi = fc.fieldInfo>
<form method="post" action="../add_fieldCustom_action/${entityConfigID}">
  <fieldset>
    <legend>${fi.name} ${fc.description!}（${fi.dataType!}）</legend>
    <input type="hidden" name="prefixs" value="${fi.name}">
    <input type="hidden" name="fieldConfigIDs" value="${fc.id}">
    <span class="fields" data-entity="${fi.relaEntityID!}"><button type="button" onclick="loadFields(this)">选择字段</button></span>
    描述 <input name="fieldInfoDescs">
    <button>增加</button>
  </fieldset>
</form>
<#else>
<p>该实体没有一对一或多对一字段。</p>
</#list>
<script>
// get_baseAndToOneField is a POST-only fragment: a select named fieldIDs.
function loadFields(button) {
  var holder = button.parentNode;
  fetch('../get_baseAndToOneField/' + encodeURIComponent(holder.getAttribute('data-entity')), {method: 'POST'})
    .then(function (r) { return r.text(); })
    .then(function (html) { holder.innerHTML = html; });
}
</script>
</body>
</html>
