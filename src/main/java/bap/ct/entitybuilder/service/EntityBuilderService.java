/*
 * Reads saved BuildEntity records and serialises them to JSON, using toJson as the single
 * conversion for each record.
 */
package bap.ct.entitybuilder.service;

import bap.core.service.BaseService;
import bap.ct.entitybuilder.domain.BuildEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * 代码生成器中构建实体信息的服务
 */
@Service
public class EntityBuilderService extends BaseService {

	/**
	 * 把构建实体信息转为JSON对象
	 */
	public JSONObject toJson(BuildEntity entity) {
		// The JSON comes from the entity's own toJSONString, so its keys follow that method.
		return new JSONObject(entity.toJSONString());
	}

	/**
	 * 全部已保存的构建实体信息，创建时间新的在前
	 * 
	 * @return JSON数组字符串
	 */
	@SuppressWarnings("unchecked")
	public String loadBuildEntities() {
		List<BuildEntity> entities = (List<BuildEntity>) baseDao.findByHql(
				"from BuildEntity order by createTime desc");
		JSONArray array = new JSONArray();
		// Array order follows the query's newest-first order.
		for (BuildEntity entity : entities) {
			array.put(toJson(entity));
		}
		return array.toString();
	}
}
