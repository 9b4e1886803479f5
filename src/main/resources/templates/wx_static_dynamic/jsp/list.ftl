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
<title>${title}</title>
<style>
body { margin: 0; font-family: sans-serif; }
#ct { max-width: 480px; margin: 0 auto; padding: 8px; }
.card { display: block; border: 1px solid #ccc; border-radius: 4px; margin: 8px 0; padding: 8px; color: inherit; text-decoration: none; }
.card div { margin: 2px 0; }
button { width: 100%; padding: 10px; margin: 4px 0; }
</style>
</head>
<body>
<div id="ct"<@m.rootAttrs pages="ct/wx/dynamicpage"/> data-page-style="${eb.pageStyle!0}" data-page-size="${eb.pageNum!20}">
<h1>${title}</h1>
<#if eb.isAdd><button type="button" id="addBtn">增加</button></#if>
<div id="fields" hidden>
<#list list_showList as f>
<#if (f.columnType == "ENTITY_FIELD" || f.columnType == "CUSTOM_ENTITY_FIELD") && !f.fieldInfo.isAttach>
<span data-name="${f.columnName}" data-words="${f.wordCount!0}"<#if f.isDateField> data-date="${f.listDatePattern}"</#if><#if f.type == "ManyToMany"> data-rcs="${f.rcsField!}"</#if>>${f.description!}</span>
</#if>
</#list>
</div>
<div id="cards"></div>
<p id="message"></p>
<button type="button" id="moreBtn" hidden>加载更多</button>
</div>
<script>
<#include "/static_dynamic/common_js.ftl">
(function () {
	var fields = Array.prototype.slice.call(document.querySelectorAll('#fields span'));
	var paged = ct.attr('page-style') === '1';
	var page = 1;

	function card(row) {
		var a = document.createElement('a');
		a.className = 'card';
		a.href = ct.attr('page') + '/detail/' + encodeURIComponent(row.id);
		fields.forEach(function (f) {
			var text = ct.show(row, f);
			var words = +f.getAttribute('data-words');
			if (words > 0 && text.length > words) {
				text = text.substring(0, words) + '…';
			}
			var div = document.createElement('div');
			div.textContent = f.textContent + '：' + text;
			a.appendChild(div);
		});
		return a;
	}

	function load() {
		var query = paged ? '?page=' + page + '&pageSize=' + ct.attr('page-size') : '';
		ct.json(ct.attr('rest') + query).then(function (result) {
			result.data.forEach(function (row) {
				document.getElementById('cards').appendChild(card(row));
			});
			document.getElementById('message').textContent = '共 ' + result.total + ' 条';
			document.getElementById('moreBtn').hidden = !paged || page * result.pageSize >= result.total;
		}).catch(ct.fail);
	}

	document.getElementById('moreBtn').addEventListener('click', function () {
		page++;
		load();
	});
	if (document.getElementById('addBtn')) {
		document.getElementById('addBtn').addEventListener('click', function () {
			location.href = ct.attr('page') + '/add';
		});
	}
	load();
})();
</script>
</body>
</html>
