/*
 * Test entity for table t_tag that keeps its own Integer id, generated by the database identity
 * column, where Dept and Product extend IdEntity. Its RcsEntity field and value are the name.
 * toJSONString gives the id-and-name object that Product nests in its tags array.
 */
package bap.ct.sample.domain;

import bap.core.annotation.Description;
import bap.core.domain.RcsEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.json.JSONObject;
import org.json.JSONString;

/** Test entity with an integer id, shown by its name. */
@Entity
@Table(name = "t_tag")
@Description("标签")
public class Tag implements RcsEntity, JSONString {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Description("标识")
	private Integer id;

	@Column(name = "name")
	@Description("名称")
	private String name;

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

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
		return new JSONObject().put("id", id).put("name", name).toString();
	}
}
