<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>实体生成器</title>
</head>
<body>
<h1>实体生成器</h1>

<form id="buildForm" method="post" action="action">
<input type="hidden" name="id" id="id">
<input type="hidden" name="fieldInfoStr" id="fieldInfoStr">
<table>
<tr><th><label for="classDesc">类描述</label></th>
	<td><input type="text" name="classDesc" id="classDesc" size="40">
	<button type="button" onclick="toPinyin('class', 'classDesc', 'className')">生成类名</button></td></tr>
<tr><th><label for="moduleName">模块（中文）</label></th>
	<td><input type="text" id="moduleName" size="20">
	<button type="button" onclick="addPackagePart()">追加到包名</button></td></tr>
<tr><th><label for="packageName">包名</label></th>
	<td><input type="text" name="packageName" id="packageName" size="40" required></td></tr>
<tr><th><label for="className">类名</label></th>
	<td><input type="text" name="className" id="className" size="40" required>
	<button type="button" onclick="validateName()">验证类名</button> <span id="nameResult"></span></td></tr>
<tr><th><label for="tableName">表名</label></th>
	<td><input type="text" name="tableName" id="tableName" size="40"></td></tr>
<tr><th><label for="idPloy">主键策略</label></th>
	<td><select name="idPloy" id="idPloy">
		<option value="0">UUID 字符串（继承 IdEntity）</option>
		<option value="1">自增整数</option>
	</select></td></tr>
<tr><th>附加字段</th>
	<td><label><input type="checkbox" name="hasAuditCreate" id="hasAuditCreate" value="true"> 创建人、创建时间</label>
	<label><input type="checkbox" name="hasAuditModify" id="hasAuditModify" value="true"> 修改人、修改时间</label>
	<label><input type="checkbox" name="hasDeleted" id="hasDeleted" value="true"> 逻辑删除标记</label>
	<label><input type="checkbox" name="hasUpload" id="hasUpload" value="true"> 附件</label></td></tr>
</table>

<h2>字段</h2>
<table border="1">
<thead><tr><th>描述</th><th>字段名</th><th>类型</th><th>长度</th><th>关联实体</th><th>显示字段</th><th></th></tr></thead>
<tbody id="fields"></tbody>
</table>
<p><button type="button" onclick="addField()">增加字段</button></p>

<p><button type="submit">生成实体</button> <span id="buildResult"></span></p>
</form>

<h2>已生成的实体</h2>
<table border="1">
<thead><tr><th>类名</th><th>包名</th><th>描述</th><th>表名</th><th>创建时间</th><th></th></tr></thead>
<tbody id="builds"></tbody>
</table>

<select id="entityOptions" hidden></select>

<script>
var TYPES = [["s", "字符串"], ["i", "整数"], ["b", "布尔"], ["d", "日期"], ["u", "附件"],
	["m2o", "多对一"], ["o2o", "一对一"], ["m2m", "多对多"]];

function post(url, params) {
	return fetch(url, {method: "POST", body: new URLSearchParams(params)}).then(function (r) {
		return r.text();
	});
}

function toPinyin(type, from, to) {
	var text = document.getElementById(from).value;
	return post("hanzi2pinyin/" + type, {hanzi: text}).then(function (result) {
		if (to) {
			document.getElementById(to).value = result;
		}
		return result;
	});
}

function addPackagePart() {
	toPinyin("bag", "moduleName").then(function (part) {
		var pkg = document.getElementById("packageName");
		if (part) {
			pkg.value = pkg.value ? pkg.value + "." + part : part;
		}
	});
}

function validateName() {
	var messages = {no: "没有同名实体，可以使用", same: "本包中已有该实体，生成时将覆盖", diff: "其他包中已有同名实体"};
	post("validate_entityName", {
		packageName: document.getElementById("packageName").value,
		className: document.getElementById("className").value
	}).then(function (result) {
		document.getElementById("nameResult").textContent = messages[result] || result;
	});
}

function cell(row, child) {
	var td = document.createElement("td");
	td.appendChild(child);
	row.appendChild(td);
	return child;
}

function input(cls, size, value) {
	var el = document.createElement("input");
	el.type = "text";
	el.className = cls;
	el.size = size;
	el.value = value || "";
	return el;
}

function addField(desc, type, length, relation, isShow) {
	var row = document.createElement("tr");
	var descInput = cell(row, input("desc", 16, desc));
	var name = cell(row, document.createElement("span"));
	descInput.onchange = function () {
		post("hanzi2pinyin/attr", {hanzi: descInput.value}).then(function (result) {
			name.textContent = result;
		});
	};
	var typeSelect = cell(row, document.createElement("select"));
	typeSelect.className = "type";
	TYPES.forEach(function (t) {
		typeSelect.add(new Option(t[1], t[0]));
	});
	typeSelect.value = type || "s";
	cell(row, input("length", 5, length));
	var relSelect = cell(row, document.createElement("select"));
	relSelect.className = "relation";
	relSelect.innerHTML = document.getElementById("entityOptions").innerHTML;
	relSelect.value = relation || "";
	if (relation && relSelect.value !== relation) {
		// 载入的记录关联了尚未扫描的实体
		relSelect.add(new Option(relation, relation));
		relSelect.value = relation;
	}
	var show = cell(row, document.createElement("input"));
	show.type = "checkbox";
	show.className = "show";
	show.checked = isShow === "true";
	var remove = cell(row, document.createElement("button"));
	remove.type = "button";
	remove.textContent = "删除";
	remove.onclick = function () {
		row.remove();
	};
	document.getElementById("fields").appendChild(row);
	descInput.onchange();
}

// 字段信息串：各字段以 ';' 分隔，每个字段为 描述|类型|长度|关联实体|是否显示
function fieldInfoStr() {
	var parts = [];
	var rows = document.getElementById("fields").rows;
	for (var i = 0; i < rows.length; i++) {
		var row = rows[i];
		var desc = row.querySelector(".desc").value.replace(/[;|]/g, " ").trim();
		if (!desc) {
			continue;
		}
		var type = row.querySelector(".type").value;
		var relation = row.querySelector(".relation").value;
		if ((type === "m2o" || type === "o2o" || type === "m2m") && !relation) {
			throw new Error("字段“" + desc + "”需要选择关联实体");
		}
		parts.push([desc, type, row.querySelector(".length").value.trim(), relation,
			row.querySelector(".show").checked].join("|"));
	}
	return parts.join(";");
}

document.getElementById("buildForm").onsubmit = function (event) {
	event.preventDefault();
	var result = document.getElementById("buildResult");
	try {
		document.getElementById("fieldInfoStr").value = fieldInfoStr();
	} catch (e) {
		result.textContent = e.message;
		return;
	}
	fetch("action", {method: "POST", body: new URLSearchParams(new FormData(this))}).then(function (r) {
		return r.json();
	}).then(function (json) {
		if (json.result) {
			document.getElementById("id").value = json.id;
			result.textContent = "已生成 " + json.packageName + "." + json.className;
			loadBuilds();
		} else {
			result.textContent = "生成失败";
		}
	});
};

function fillForm(build) {
	["id", "classDesc", "packageName", "className", "tableName", "idPloy"].forEach(function (key) {
		document.getElementById(key).value = build[key] || "";
	});
	["hasAuditCreate", "hasAuditModify", "hasDeleted", "hasUpload"].forEach(function (key) {
		document.getElementById(key).checked = build[key] === "true";
	});
	document.getElementById("fields").innerHTML = "";
	(build.fieldInfoStr || "").split(";").forEach(function (field) {
		if (field.trim()) {
			var p = field.split("|");
			addField(p[0], p[1], p[2], p[3], p[4]);
		}
	});
}

function loadBuilds() {
	post("loadBuildEnitys", {}).then(function (text) {
		var body = document.getElementById("builds");
		body.innerHTML = "";
		JSON.parse(text).forEach(function (build) {
			var row = body.insertRow();
			["className", "packageName", "classDesc", "tableName", "createTime"].forEach(function (key) {
				row.insertCell().textContent = build[key] || "";
			});
			var load = document.createElement("button");
			load.type = "button";
			load.textContent = "载入";
			load.onclick = function () {
				fillForm(build);
			};
			row.insertCell().appendChild(load);
		});
	});
}

post("load_entityinfos", {}).then(function (options) {
	document.getElementById("entityOptions").innerHTML = options;
	addField();
	loadBuilds();
});
</script>
</body>
</html>
