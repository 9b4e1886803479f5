/*
 * Test entity for table t_product covering several field kinds: a required 50-character name, an
 * Integer price, a Date, an int logical-delete flag, a many-to-one Dept, a many-to-many Tag set
 * through join table t_product_tag, and a transient attachment field. toJSONString builds one
 * nested JSON object from these, reusing the JSON that Dept and Tag produce themselves.
 */
package bap.ct.sample.domain;

import bap.core.annotation.AttachField;
import bap.core.annotation.Description;
import bap.core.domain.IdEntity;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONString;

/** Test entity: to-one and many-to-many relations, a date, a logical-delete flag and an attachment field. */
@Entity
@Table(name = "t_product")
@Description("产品")
public class Product extends IdEntity implements JSONString {

	@Column(name = "name", length = 50, nullable = false)
	@Description("名称")
	private String name;

	@Column(name = "price")
	@Description("价格")
	private Integer price;

	@Column(name = "madeon")
	@Description("生产日期")
	private Date madeOn;

	/**
	 * A plain int, so a new Product holds 0 here rather than null.
	 */
	@Column(name = "deleted")
	@Description("删除标记")
	private int deleted;

	@ManyToOne
	@JoinColumn(name = "deptid")
	@Description("部门")
	private Dept dept;

	@ManyToMany
	@JoinTable(name = "t_product_tag", joinColumns = @JoinColumn(name = "productid"), inverseJoinColumns = @JoinColumn(name = "tagid"))
	@Description("标签")
	private Set<Tag> tags;

	@AttachField
	@Transient
	@Description("附件")
	private String files;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Date getMadeOn() {
		return madeOn;
	}

	public void setMadeOn(Date madeOn) {
		this.madeOn = madeOn;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public Dept getDept() {
		return dept;
	}

	public void setDept(Dept dept) {
		this.dept = dept;
	}

	public Set<Tag> getTags() {
		return tags;
	}

	public void setTags(Set<Tag> tags) {
		this.tags = tags;
	}

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	@Override
	public String toJSONString() {
		JSONArray tagArray = new JSONArray();
		// A null tag set gives an empty JSON array rather than a missing key.
		if (tags != null) {
			for (Tag tag : tags) {
				tagArray.put(new JSONObject(tag.toJSONString()));
			}
		}
		// madeOn is written as epoch milliseconds. A null madeOn, price or dept is passed to put
		// as null, which org.json treats as removing the key, so such keys are absent. files is
		// never written.
		return new JSONObject().put("id", getId()).put("name", name).put("price", price)
				.put("madeOn", madeOn == null ? null : madeOn.getTime()).put("deleted", deleted)
				.put("dept", dept == null ? null : new JSONObject(dept.toJSONString())).put("tags", tagArray).toString();
	}
}
