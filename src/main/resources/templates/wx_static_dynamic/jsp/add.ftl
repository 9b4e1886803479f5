<#ftl output_format="HTML">
<#setting number_format="computer">
<#import "/static_dynamic/macros.ftl" as m>
<#assign title = desName!entityBusiness.description!"">
<@m.jspHead/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>增加 ${title}</title>
<style>
body { margin: 0; font-family: sans-serif; }
#ct { max-width: 480px; margin: 0 auto; padding: 8px; }
input[type=text], select, textarea { display: block; width: 100%; box-sizing: border-box; padding: 6px; }
button { width: 100%; padding: 10px; }
</style>
</head>
<body>
<div id="ct"<@m.rootAttrs pages="ct/wx/dynamicpage"/>>
<h1>增加 ${title}</h1>
<form id="form">
<#list add_showList as f>
<#if f.columnType == "ENTITY_FIELD">
<@m.formField f=f hidden=f.isAddHidden readonly=f.isAddRO value=f.parsedDefaultValue/>
</#if>
</#list>
<button type="submit">保存</button>
</form>
<p id="message"></p>
<p><a id="back" href="#">返回列表</a></p>
</div>
<script>
<#include "/static_dynamic/common_js.ftl">
(function () {
	var form = document.getElementById('form');
	document.getElementById('back').href = ct.attr('page') + '/list';
	form.addEventListener('submit', function (e) {
		e.preventDefault();
		ct.collect(form, true).then(function (body) {
			return ct.request('POST', ct.attr('rest'), body);
		}).then(function () {
			location.href = ct.attr('page') + '/list';
		}).catch(ct.fail);
	});
})();
</script>
</body>
</html>
