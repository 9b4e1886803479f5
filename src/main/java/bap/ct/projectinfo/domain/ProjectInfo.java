/*
 * JPA entity for the single project-path row, with a static lookup that EntityBuilder calls before
 * generating code.
 */
package bap.ct.projectinfo.domain;

import bap.core.annotation.Description;
import bap.core.dao.BaseDaoUtil;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 开发环境设置：生成代码所写入的源工程路径。只有一行，主键固定。
 */
@Entity
@Table(name = "ct_project_info")
@Description("开发环境设置")
public class ProjectInfo implements Serializable {

	private static final long serialVersionUID = -2298310127004955218L;

	/** The single row's key, so saving a new form always replaces the stored path. */
	public static final String SINGLE_ID = "project";

	/**
	 * Because of this default, a freshly bound instance addresses the same row that the lookup
	 * below reads.
	 */
	@Id
	@Column(name = "id", length = 32)
	private String id = SINGLE_ID;

	@Column(name = "path", length = 1000)
	@Description("源工程路径")
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 取得数据库中保存的源工程路径，没有设置时为 null
	 */
	public static String getProjectPathFromDB() {
		// Returns null when the row is absent; an empty stored path is returned unchanged, and
		// callers such as EntityBuilder check for that.
		ProjectInfo info = BaseDaoUtil.baseDao().get(ProjectInfo.class, SINGLE_ID);
		return info == null ? null : info.getPath();
	}
}
