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
<title>修改 ${title}</title>
<style>
body { margin: 0; font-family: sans-serif; }
#ct { max-width: 480px; margin: 0 auto; padding: 8px; }
input[type=text], select, textarea { display: block; width: 100%; box-sizing: border-box; padding: 6px; }
button { width: 100%; padding: 10px; }
</style>
</head>
<body>
<div id="ct"<@m.rootAttrs pages="ct/wx/dynamicpage" obj=true/>>
<h1>修改 ${title}</h1>
<form id="form">
<#list modify_showList as f>
<#if f.columnType == "ENTITY_FIELD">
<@m.formField f=f hidden=f.isUpdateHidden readonly=f.isUpdateRO/>
</#if>
</#list>
<button type="submit">保存</button>
</form>
<p id="message"></p>
<p><a id="back" href="#">返回</a></p>
</div>
<script>
<#include "/static_dynamic/common_js.ftl">
(function () {
	var form = document.getElementById('form');
	var url = ct.attr('rest') + '/' + encodeURIComponent(ct.attr('obj-id'));
	var detail = ct.attr('page') + '/detail/' + encodeURIComponent(ct.attr('obj-id'));
	document.getElementById('back').href = detail;
	ct.json(url).then(function (record) {
		ct.fill(form, record);
	}).catch(ct.fail);
	form.addEventListener('submit', function (e) {
		e.preventDefault();
		// the servlet reads no form body on PUT, so the fields go in the query string
		ct.collect(form, false).then(function (query) {
			return ct.request('PUT', url + '?' + query);
		}).then(function () {
			location.href = detail;
		}).catch(ct.fail);
	});
})();
</script>
</body>
</html>
