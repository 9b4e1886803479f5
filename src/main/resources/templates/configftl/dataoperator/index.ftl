<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>数据迁移</title>
</head>
<body>
<h1>数据迁移</h1>
<p>当前数据库：${currentJDBCUrl}</p>
<form id="migrationForm">
<fieldset>
<legend>实体业务</legend>
<#list entityBusinesses as business>
<label><input type="checkbox" name="entityBusinessIDs" value="${business.id}"> ${business.entityBusinessCode!} ${business.description!} (${business.createTime!})</label><br>
<#else>
<p>没有实体业务。</p>
</#list>
</fieldset>
<fieldset>
<legend>目的数据库</legend>
<label>驱动 <input type="text" name="driver" size="40" value="org.h2.Driver"></label><br>
<label>URL <input type="text" name="url" size="60"></label><br>
<label>用户 <input type="text" name="user"></label><br>
<label>密码 <input type="password" name="pass"></label><br>
<label>方言 <input type="text" name="dialect" size="40" value="org.hibernate.dialect.H2Dialect"></label><br>
</fieldset>
<button type="button" onclick="send('testConnection')">测试连接</button>
<button type="button" onclick="send('dataMigrate')">迁移</button>
</form>
<pre id="result"></pre>
<script>
function send(action) {
  var body = new URLSearchParams(new FormData(document.getElementById('migrationForm')));
  document.getElementById('result').textContent = '...';
  fetch(location.pathname.replace(/\/$/, '') + '/' + action, {method: 'POST', body: body})
    .then(function (r) { return r.text(); })
    .then(function (t) { document.getElementById('result').textContent = t; });
}
</script>
</body>
</html>
