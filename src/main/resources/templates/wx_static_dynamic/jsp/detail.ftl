<#ftl output_format="HTML">
<#setting number_format="computer">
<#import "/static_dynamic/macros.ftl" as m>
<#assign eb = entityBusiness>
<#assign title = desName!eb.description!"">
<@m.jspHead/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>${title} 详细</title>
<style>
body { margin: 0; font-family: sans-serif; }
#ct { max-width: 480px; margin: 0 auto; padding: 8px; }
dt { font-weight: bold; margin-top: 8px; }
dd { margin: 2px 0 0 0; }
button { width: 100%; padding: 10px; margin: 4px 0; }
</style>
</head>
<body>
<div id="ct"<@m.rootAttrs pages="ct/wx/dynamicpage" obj=true/>>
<h1>${title} 详细</h1>
<dl id="detail">
<#list detail_showList as f>
<#if f.fieldInfo?? && !f.fieldInfo.isAttach>
<dt>${f.description!}</dt><dd data-name="${f.columnName}"<#if f.isDateField> data-date="${f.audDatePattern}"</#if><#if f.type == "ManyToMany"> data-rcs="${f.rcsField!}"</#if>></dd>
</#if>
</#list>
</dl>
<#if eb.isUpdate><button type="button" id="updateBtn">修改</button></#if>
<#if eb.isDel><button type="button" id="delBtn">删除</button></#if>
<p id="message"></p>
<p><a id="back" href="#">返回列表</a></p>
</div>
<script>
<#include "/static_dynamic/common_js.ftl">
(function () {
	var id = ct.attr('obj-id');
	var url = ct.attr('rest') + '/' + encodeURIComponent(id);
	document.getElementById('back').href = ct.attr('page') + '/list';
	ct.json(url).then(function (record) {
		document.querySelectorAll('#detail dd[data-name]').forEach(function (dd) {
			dd.textContent = ct.show(record, dd);
		});
	}).catch(ct.fail);
	if (document.getElementById('updateBtn')) {
		document.getElementById('updateBtn').addEventListener('click', function () {
			location.href = ct.attr('page') + '/update/' + encodeURIComponent(id);
		});
	}
	if (document.getElementById('delBtn')) {
		document.getElementById('delBtn').addEventListener('click', function () {
			if (confirm('删除这条记录？')) {
				ct.request('DELETE', ct.attr('rest') + '?id=' + encodeURIComponent(id)).then(function () {
					location.href = ct.attr('page') + '/list';
				}).catch(ct.fail);
			}
		});
	}
})();
</script>
</body>
</html>
