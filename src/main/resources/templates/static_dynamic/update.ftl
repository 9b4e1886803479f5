<#ftl output_format="HTML">
<#setting number_format="computer">
<#import "/static_dynamic/macros.ftl" as m>
<#assign title = desName!entityBusiness.description!"">
<@m.jspHead/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>修改 ${title}</title>
</head>
<body>
<div id="ct"<@m.rootAttrs pages="ct/dynamicpage" obj=true/>>
<h1>修改 ${title}</h1>
<form id="form">
<#list modify_showList as f>
<#if f.columnType == "ENTITY_FIELD">
<@m.formField f=f hidden=f.isUpdateHidden readonly=f.isUpdateRO/>
</#if>
</#list>
<p><button type="submit">保存</button> <a id="back" href="#">返回列表</a></p>
</form>
<p id="message"></p>
</div>
<script>
<#include "/static_dynamic/common_js.ftl">
(function () {
	var form = document.getElementById('form');
	var url = ct.attr('rest') + '/' + encodeURIComponent(ct.attr('obj-id'));
	document.getElementById('back').href = ct.attr('page') + '/list';
	ct.json(url).then(function (record) {
		ct.fill(form, record);
	}).catch(ct.fail);
	form.addEventListener('submit', function (e) {
		e.preventDefault();
		// the servlet reads no form body on PUT, so the fields go in the query string
		ct.collect(form, false).then(function (query) {
			return ct.request('PUT', url + '?' + query);
		}).then(function () {
			location.href = ct.attr('page') + '/list';
		}).catch(ct.fail);
	});
})();
</script>
</body>
</html>
