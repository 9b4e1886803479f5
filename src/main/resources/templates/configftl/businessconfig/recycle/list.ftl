<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>回收站</title>
</head>
<body>
<p><a href="../businessconfig/show_entityBusiness_list">返回实体业务配置</a></p>
<h1>回收站</h1>
<form id="recycle" method="post" action="../../${requestMapping}/restore" target="answer" data-mapping="${requestMapping}">
  ${requestAttributeHtml?no_esc}
  <table border="1" cellpadding="4">
    <thead><tr><th></th><th>代号</th><th>描述</th><th>创建时间</th></tr></thead>
    <tbody id="rows"><tr><td colspan="4">正在加载……</td></tr></tbody>
  </table>
  <p id="pager"></p>
  <button>还原选中</button>
  <button type="button" onclick="removeChecked()">彻底删除选中</button>
</form>
<p>结果：</p>
<iframe name="answer" title="结果" style="width:100%;height:3em" onload="var b = this.contentDocument &amp;&amp; this.contentDocument.body; if (b &amp;&amp; b.textContent &amp;&amp; window.load) load(page)"></iframe>
<script>
var page = 1;
// The routes of this page: ../../ + requestMapping is ct/businessrecycle from the page at ct/businessrecycle/show.
var base = '../../' + document.getElementById('recycle').getAttribute('data-mapping') + '/';
function cell(text) {
  var td = document.createElement('td');
  td.textContent = text == null ? '' : text;
  return td;
}
// entitybusinesss answers a JSON page: {total, page, pageSize, data: [{id, entityBusinessCode, description, createTime}]}.
function load(p) {
  fetch(base + 'entitybusinesss?page=' + p, {headers: {'Accept': 'application/json'}})
    .then(function (r) { return r.json(); })
    .then(function (json) {
      page = json.page;
      var rows = document.getElementById('rows');
      rows.innerHTML = '';
      json.data.forEach(function (b) {
        var tr = document.createElement('tr');
        var box = document.createElement('input');
        box.type = 'checkbox';
        box.name = 'ck_ids';
        box.value = b.id;
        var td = document.createElement('td');
        td.appendChild(box);
        tr.appendChild(td);
        tr.appendChild(cell(b.entityBusinessCode));
        tr.appendChild(cell(b.description));
        tr.appendChild(cell(b.createTime));
        rows.appendChild(tr);
      });
      if (json.data.length === 0) {
        rows.innerHTML = '<tr><td colspan="4">回收站是空的</td></tr>';
      }
      var pages = Math.max(1, Math.ceil(json.total / json.pageSize));
      var pager = document.getElementById('pager');
      pager.textContent = '共 ' + json.total + ' 条，第 ' + page + '/' + pages + ' 页 ';
      if (page > 1) { pager.appendChild(link('上一页', page - 1)); }
      if (page < pages) { pager.appendChild(link('下一页', page + 1)); }
    });
}
function link(text, p) {
  var a = document.createElement('a');
  a.href = '#';
  a.textContent = ' ' + text;
  a.onclick = function () { load(p); return false; };
  return a;
}
// Deleting for good uses the DELETE method, which a form cannot send.
function removeChecked() {
  var ids = Array.prototype.map.call(document.querySelectorAll('input[name=ck_ids]:checked'), function (box) {
    return 'ck_ids=' + encodeURIComponent(box.value);
  });
  if (ids.length === 0) { return; }
  fetch(base + 'entitybusinesss?' + ids.join('&'), {method: 'DELETE'}).then(function (r) {
    answer(r.status === 204 ? '已删除' : '删除失败（' + r.status + '）');
    load(page);
  });
}
function answer(text) {
  var doc = document.getElementsByName('answer')[0].contentDocument;
  doc.body.textContent = text;
}
load(page);
</script>
</body>
</html>
