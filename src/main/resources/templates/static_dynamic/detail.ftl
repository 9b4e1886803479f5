<#ftl output_format="HTML">
<#setting number_format="computer">
<#import "/static_dynamic/macros.ftl" as m>
<#assign title = desName!entityBusiness.description!"">
<@m.jspHead/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title} 详细</title>
</head>
<body>
<div id="ct"<@m.rootAttrs pages="ct/dynamicpage" obj=true/>>
<h1>${title} 详细</h1>
<table id="detail" border="1" cellspacing="0" cellpadding="4">
<#list detail_showList as f>
<#if f.fieldInfo?? && !f.fieldInfo.isAttach>
<tr><th>${f.description!}</th><td data-name="${f.columnName}"<#if f.isDateField> data-date="${f.audDatePattern}"</#if><#if f.type == "ManyToMany"> data-rcs="${f.rcsField!}"</#if>></td></tr>
</#if>
</#list>
</table>
<p>
<#if addBtnInfo??><button type="button" id="addBtn">${addBtnInfo.name!"增加"}</button></#if>
<#if updateBtnInfo??><button type="button" id="updateBtn">${updateBtnInfo.description!"修改"}</button></#if>
<#if delBtnInfo??><button type="button" id="delBtn">${delBtnInfo.name!"删除"}</button></#if>
<a id="back" href="#">返回列表</a>
</p>
<p id="message"></p>
</div>
<script>
<#include "/static_dynamic/common_js.ftl">
(function () {
	var id = ct.attr('obj-id');
	var url = ct.attr('rest') + '/' + encodeURIComponent(id);
	function on(elementId, fn) {
		var el = document.getElementById(elementId);
		if (el) {
			el.addEventListener('click', fn);
		}
	}
	document.getElementById('back').href = ct.attr('page') + '/list';
	ct.json(url).then(function (record) {
		document.querySelectorAll('#detail td[data-name]').forEach(function (td) {
			td.textContent = ct.show(record, td);
		});
	}).catch(ct.fail);
	on('addBtn', function () {
		location.href = ct.attr('page') + '/add';
	});
	on('updateBtn', function () {
		location.href = ct.attr('page') + '/update/' + encodeURIComponent(id);
	});
	on('delBtn', function () {
		if (confirm('删除这条记录？')) {
			ct.request('DELETE', ct.attr('rest') + '?id=' + encodeURIComponent(id)).then(function () {
				location.href = ct.attr('page') + '/list';
			}).catch(ct.fail);
		}
	});
})();
</script>
</body>
</html>
