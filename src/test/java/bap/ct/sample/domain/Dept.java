/*
 * Test entity mapped to table t_dept with one name column. Its RcsEntity field and value are the
 * name, and toJSONString writes the id and name so that Product can nest it.
 */
package bap.ct.sample.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.domain.RcsEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.json.JSONObject;
import org.json.JSONString;

/** Test entity: a department, shown by its name. */
@Entity
@Table(name = "t_dept")
@Description("部门")
public class Dept extends IdEntity implements RcsEntity, JSONString {

	@Column(name = "name")
	@Description("名称")
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getRcsField() {
		return "name";
	}

	@Override
	public Object getRcsValue() {
		return name;
	}

	@Override
	public String toJSONString() {
		// JSONObject.put removes a key whose value is null, so a Dept without an id or name leaves
		// that key out.
		return new JSONObject().put("id", getId()).put("name", name).toString();
	}
}
