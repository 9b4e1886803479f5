<#ftl output_format="HTML">
<#setting number_format="computer">
<#import "/static_dynamic/macros.ftl" as m>
<#assign eb = entityBusiness>
<#assign title = desName!eb.description!"">
<#assign numberTypes = ["Integer", "int", "Long", "long", "Short", "short", "Double", "double", "Float", "float", "BigDecimal"]>
<@m.jspHead/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title}</title>
</head>
<body>
<div id="ct"<@m.rootAttrs pages="ct/dynamicpage"/> data-page-style="${eb.pageStyle!0}" data-page-size="${eb.pageNum!20}" data-first-load="${eb.isFirstLoad}"<#if eb.isShowStatistics!false> data-statistics="1"</#if>>
<h1>${title}</h1>
<div id="requestAttributes">${(requestAttributeHtml!"")?no_esc}</div>

<#if (eb.isShowSearch!false) && searchList?has_content>
<form id="searchForm">
<fieldset><legend>查询</legend>
<#list searchList as f>
<#if f.fieldInfo??>
<#assign dt = f.fieldInfo.dataType!"">
<#if f.fieldInfo.isAttach || f.type == "ManyToMany" || f.type == "OneToMany" || (f.isDateField && dt != "String")>
<#-- not searchable: attachments are not stored, collections cannot be compared, Date values bind only as text -->
<#elseif (f.type == "ManyToOne" || f.type == "OneToOne") && ftlType == "s">
<#-- the generated list route puts no related records: the text shown for the relation is searched, when it has one -->
<#if (f.rcsField!"")?matches("[A-Za-z_][A-Za-z0-9_]*")>
<label>${f.description} <input type="text" data-field="${f.columnName}" data-op="like"></label>
</#if>
<#elseif f.type == "ManyToOne" || f.type == "OneToOne">
<label>${f.description}
<select data-field="${f.fieldFormName}" data-op="eq"<#list f.rcsValues as r><#if r?is_first && r.id?is_number> data-num</#if></#list>>
<option value=""></option>
<#list f.rcsValues as r><option value="${r.id}">${r.rcsValue!}</option></#list>
</select></label>
<#elseif numberTypes?seq_contains(dt) || f.isDateField>
<#assign kind><#if f.isDateField> data-date="${f.audDatePattern}" placeholder="${f.audDatePattern}"<#else> data-num</#if></#assign>
<#if f.isIntervalSearch>
<label>${f.description} 从 <input type="text" data-field="${f.columnName}" data-op="ge"${kind}></label>
<label>到 <input type="text" data-field="${f.columnName}" data-op="le"${kind}></label>
<#else>
<label>${f.description} <input type="text" data-field="${f.columnName}" data-op="eq"${kind}></label>
</#if>
<#elseif dt == "boolean" || dt == "Boolean">
<label>${f.description}
<select data-field="${f.columnName}" data-op="eq" data-bool><option value=""></option><option value="true">是</option><option value="false">否</option></select></label>
<#else>
<label>${f.description} <input type="text" data-field="${f.columnName}" data-op="<#if f.isFuzzySearch>like<#else>eq</#if>"></label>
</#if>
</#if>
</#list>
<#if eb.isShowOrder!false>
<label>排序
<select id="orderField">
<option value=""></option>
<#list list_showList as f>
<#if f.columnType == "ENTITY_FIELD" && f.type == "Base" && f.isOrderBy && !f.fieldInfo.isAttach>
<option value="${f.columnName}">${f.description}</option>
</#if>
</#list>
</select>
<select id="orderDir"><option value="asc">升序</option><option value="desc">降序</option></select></label>
</#if>
<button type="submit">查询</button>
</fieldset>
</form>
</#if>

<p>
<#if eb.isAdd><button type="button" id="addBtn">增加</button></#if>
<#if eb.isDel><button type="button" id="delBtn">删除</button></#if>
<#-- export is a route of the live pages only -->
<#if eb.isExportExcel && ftlType == "d"><button type="button" id="exportBtn">导出Excel</button></#if>
<#if eb.isRefresh><button type="button" id="refreshBtn">刷新</button></#if>
<#list eb.custom_btnInfoSet![] as b><#if b.isValid><button type="button" onclick="${b.jScript!}">${b.name!}</button></#if></#list>
</p>
<p id="message"></p>
<p id="statistics"></p>

<table id="grid" border="1" cellspacing="0" cellpadding="4"<#if eb.tableWidth?has_content> style="width:${eb.tableWidth}"</#if>>
<thead><tr>
<#if eb.isShowCheckBox!true><th><input type="checkbox" id="checkAll"></th></#if>
<#list list_showList as f>
<#assign colType = f.columnType?string>
<#if (colType == "UPDATE_LINK" && !eb.isUpdate) || (colType == "DETAIL_LINK" && !eb.isDetail)><#continue></#if>
<#assign isData = colType == "ENTITY_FIELD" || colType == "CUSTOM_ENTITY_FIELD">
<th data-col="${colType}"<#if isData> data-name="${f.columnName}" data-words="${f.wordCount!0}"<#if f.isDateField> data-date="${f.listDatePattern}"</#if><#if f.type == "ManyToMany"> data-rcs="${f.rcsField!}"</#if></#if><#if f.isLink || !isData> data-link="${f.linkJS!}"</#if> data-align="${f.listAlign!"left"}"<#if f.listShowWidth?has_content> style="width:${f.listShowWidth}"</#if>>${f.description!}</th>
</#list>
</tr></thead>
<tbody></tbody>
</table>
<#if (eb.pageStyle!0) == 1>
<p id="pager"><button type="button" id="prevBtn">上一页</button> <span id="pageInfo"></span> <button type="button" id="nextBtn">下一页</button></p>
</#if>

<#if ftlType == "d">
<form id="exportForm" method="post">
<input type="hidden" name="searchCondition">
<input type="hidden" name="orderCondition">
<#if _csrf??><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"></#if>
</form>
</#if>
</div>
<script>
<#include "/static_dynamic/common_js.ftl">
(function () {
	var rest = ct.attr('rest');
	var paged = ct.attr('page-style') === '1';
	var state = {page: 1, total: 0, search: '', order: ''};
	var heads = Array.prototype.slice.call(document.querySelectorAll('#grid th[data-col]'));
	var withCheckbox = !!document.getElementById('checkAll');

	function $(id) {
		return document.getElementById(id);
	}

	function on(id, fn) {
		if ($(id)) {
			$(id).addEventListener('click', fn);
		}
	}

	/** the search condition in the format of the list route: [{"field":..,"op":..,"value":..}] */
	function searchCondition() {
		var inputs = document.querySelectorAll('#searchForm [data-field]');
		return Promise.all(Array.prototype.map.call(inputs, function (el) {
			var v = el.value.trim();
			if (v === '') {
				return null;
			}
			var value = el.hasAttribute('data-num') ? Number(v) : el.hasAttribute('data-bool') ? v === 'true' : v;
			var p = el.hasAttribute('data-date') ? ct.toBapDate(el.getAttribute('data-date'), v) : Promise.resolve(value);
			return p.then(function (val) {
				return {field: el.getAttribute('data-field'), op: el.getAttribute('data-op'), value: val};
			});
		})).then(function (list) {
			list = list.filter(Boolean);
			return list.length ? JSON.stringify(list) : '';
		});
	}

	function orderCondition() {
		var field = $('orderField');
		return field && field.value ? field.value + ' ' + $('orderDir').value : '';
	}

	function cell(row, th) {
		var td = document.createElement('td');
		td.style.textAlign = th.getAttribute('data-align');
		var col = th.getAttribute('data-col');
		var text;
		if (col === 'ENTITY_FIELD' || col === 'CUSTOM_ENTITY_FIELD') {
			text = ct.show(row, th);
			var words = +th.getAttribute('data-words');
			if (words > 0 && text.length > words) {
				td.title = text;
				text = text.substring(0, words) + '…';
			}
		} else {
			text = th.textContent;
		}
		if (th.hasAttribute('data-link')) {
			var a = document.createElement('a');
			var page = col === 'UPDATE_LINK' ? 'update' : 'detail';
			a.href = th.getAttribute('data-link') || ct.attr('page') + '/' + page + '/' + encodeURIComponent(row.id);
			a.textContent = text;
			td.appendChild(a);
		} else {
			td.textContent = text;
		}
		return td;
	}

	function render(result) {
		var body = document.querySelector('#grid tbody');
		body.innerHTML = '';
		result.data.forEach(function (row) {
			var tr = document.createElement('tr');
			if (withCheckbox) {
				var td = document.createElement('td');
				var box = document.createElement('input');
				box.type = 'checkbox';
				box.name = 'ck_ids';
				box.value = row.id;
				td.appendChild(box);
				tr.appendChild(td);
			}
			heads.forEach(function (th) {
				tr.appendChild(cell(row, th));
			});
			body.appendChild(tr);
		});
		state.total = result.total;
		if ($('pageInfo')) {
			var pages = Math.max(1, Math.ceil(result.total / result.pageSize));
			$('pageInfo').textContent = '共 ' + result.total + ' 条，第 ' + result.page + ' / ' + pages + ' 页';
		} else {
			$('message').textContent = '共 ' + result.total + ' 条';
		}
	}

	function load() {
		var query = 'searchCondition=' + encodeURIComponent(state.search) + '&orderCondition=' + encodeURIComponent(state.order);
		if (paged) {
			query += '&page=' + state.page + '&pageSize=' + ct.attr('page-size');
		}
		ct.json(rest + '?' + query).then(render).catch(ct.fail);
		if (ct.attr('statistics')) {
			ct.json(rest + '/statistics?searchCondition=' + encodeURIComponent(state.search)).then(function (list) {
				$('statistics').textContent = list.map(function (s) {
					return s.key + '：' + s.val;
				}).join('　');
			}).catch(ct.fail);
		}
	}

	function checkedIds() {
		return Array.prototype.map.call(document.querySelectorAll('#grid input[name=ck_ids]:checked'), function (box) {
			return box.value;
		});
	}

	if ($('searchForm')) {
		$('searchForm').addEventListener('submit', function (e) {
			e.preventDefault();
			$('message').textContent = '';
			searchCondition().then(function (search) {
				state.search = search;
				state.order = orderCondition();
				state.page = 1;
				load();
			}).catch(ct.fail);
		});
	}
	on('checkAll', function () {
		var checked = this.checked;
		document.querySelectorAll('#grid input[name=ck_ids]').forEach(function (box) {
			box.checked = checked;
		});
	});
	on('addBtn', function () {
		location.href = ct.attr('page') + '/add';
	});
	on('refreshBtn', load);
	on('prevBtn', function () {
		if (state.page > 1) {
			state.page--;
			load();
		}
	});
	on('nextBtn', function () {
		if (state.page * +ct.attr('page-size') < state.total) {
			state.page++;
			load();
		}
	});
	on('delBtn', function () {
		var ids = checkedIds();
		if (!ids.length || !confirm('删除选中的 ' + ids.length + ' 条记录？')) {
			return;
		}
		ct.request('DELETE', rest + '?' + ids.map(function (id) {
			return 'id=' + encodeURIComponent(id);
		}).join('&')).then(load).catch(ct.fail);
	});
	on('exportBtn', function () {
		var form = $('exportForm');
		form.action = ct.attr('page') + '/export_excel';
		form.searchCondition.value = state.search;
		form.orderCondition.value = state.order;
		Array.prototype.slice.call(form.querySelectorAll('input[name=ck_ids]')).forEach(function (old) {
			form.removeChild(old);
		});
		checkedIds().forEach(function (id) {
			var input = document.createElement('input');
			input.type = 'hidden';
			input.name = 'ck_ids';
			input.value = id;
			form.appendChild(input);
		});
		form.submit();
	});
	if (ct.attr('first-load') !== '0') {
		load();
	}
})();
</script>
</body>
</html>
