<#ftl output_format="HTML">
<table border="1" cellpadding="4">
  <tr><th>代号</th><th>描述</th><th>实体</th><th>创建时间</th><th>操作</th></tr>
  <#list entityBusinesses as business>
  <tr>
    <td><a href="show_entityBusiness/${business.id}">${business.entityBusinessCode}</a></td>
    <td>${business.description!}</td>
    <td><#if business.entityConfig?? && business.entityConfig.entityInfo??>${business.entityConfig.entityInfo.name}</#if></td>
    <td>${business.createTime!}</td>
    <td>
      <a href="show_entityBusiness/${business.id}">配置</a>
      <a href="../dynamicpage/${business.id}/list">列表页</a>
      <form method="post" action="clone/${business.id}" target="answer"><button>克隆</button></form>
      <form method="post" action="delete_entityBusiness/${business.id}" target="answer">
        <input type="hidden" name="isHardDel" value="false"><button>放入回收站</button>
      </form>
      <form method="post" action="delete_entityBusiness/${business.id}" target="answer">
        <input type="hidden" name="isHardDel" value="true"><button>彻底删除</button>
      </form>
    </td>
  </tr>
  <#else>
  <tr><td colspan="5">还没有实体业务配置</td></tr>
  </#list>
</table>
