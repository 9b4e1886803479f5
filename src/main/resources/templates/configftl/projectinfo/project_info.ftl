<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>开发环境设置</title>
</head>
<body>
<h1>开发环境设置</h1>
<p>生成的代码写入此源工程目录（须为已存在的文件夹）。</p>
<form method="post" action="set_config" target="answer">
  <label>源工程路径 <input id="path" name="path" size="80"></label>
  <button>保存</button>
</form>
<p>
  <button type="button" onclick="showPath()">当前路径</button>
  <button type="button" onclick="browse(null)">浏览文件夹</button>
</p>
<div id="tree"></div>
<p>结果：</p>
<iframe name="answer" title="结果" style="width:100%;height:3em"></iframe>
<script>
function post(url, params) {
  return fetch(url, {method: 'POST', body: new URLSearchParams(params || {})}).then(function (r) { return r.text(); });
}
// Fills the path box with the stored path ("null" when none is stored).
function showPath() {
  post('get_path').then(function (text) {
    document.getElementById('path').value = (text === 'null' || text === 'no') ? '' : text;
  });
}
// Lists the sub-folders of dir (the file system root when dir is null); a click on a folder
// puts it in the path box and lists its own sub-folders.
function browse(dir) {
  var load = dir === null ? post('typeOfOS') : Promise.resolve(dir);
  load.then(function (d) {
    return post('fileTree', {dir: d}).then(function (html) {
      var tree = document.getElementById('tree');
      tree.innerHTML = '<p>' + d.replace(/&/g, '&amp;').replace(/</g, '&lt;') + '</p>' + html;
      var ul = tree.querySelector('ul');
      if (ul) { ul.style.display = 'block'; }
      tree.querySelectorAll('a[rel]').forEach(function (a) {
        a.onclick = function () {
          var folder = a.getAttribute('rel');
          document.getElementById('path').value = folder.replace(/\/$/, '');
          browse(folder);
          return false;
        };
      });
    });
  });
}
showPath();
</script>
</body>
</html>
