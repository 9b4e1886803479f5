/*
 * Holds one field of an entity being generated: its description, a name derived from that
 * description, a type code, a column length, a related entity name and a display flag. The type
 * and relation setters also register the imports the field needs on the shared BuildEntity, so
 * that object must be set (the constructor does this) before either setter runs.
 */
package bap.ct.entitybuilder.formbean;

import bap.core.annotation.AttachField;
import bap.core.config.util.spring.SpringContextHolder;
import bap.ct.entitybuilder.domain.BuildEntity;
import bap.ct.entitybuilder.support.Pinyin;
import bap.ct.scanentity.service.ScanEntityService;
import bap.plugin.upload.UploadStaticUtils;
import bap.plugin.upload.domain.Attach;
import bap.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

public class FieldInfo {
	/**
	 * Shared with the owning entity; imports added by the setters accumulate there.
	 */
	private BuildEntity buildEntity;

	private String description="";
	private String name="";
	/**
	 * Default used when setType is never called or receives an unrecognised code.
	 */
	private String type="String";
	private int length=255;
	private String releation;
	private boolean isShow ;

	public FieldInfo(BuildEntity buildEntity,String description) {
		this.buildEntity=buildEntity;
		this.description=description;
		// The field name is always derived from the description; setName passes it through
		// Pinyin.attr rather than storing it as given.
		this.setName(description);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	/**
	 * Maps a short code to a type name, e.g. "d" gives "Date" plus a Date import. A code not in
	 * this chain leaves type and imports unchanged, and a null code throws NullPointerException
	 * because t.equals is called on it.
	 */
	public void setType(String t) {
		if(t.equals("s")){
			this.type = "String";
			this.buildEntity.addImportInfo("Column", Column.class);
		}
		else if(t.equals("i")){
			this.type = "int";
			this.buildEntity.addImportInfo("Column", Column.class);
		}
		else if(t.equals("b")){
			this.type = "boolean";
			this.buildEntity.addImportInfo("Column", Column.class);
		}
		else if(t.equals("d")){
			this.type = "Date";
			this.buildEntity.addImportInfo("Date", Date.class);
		}
		else if(t.equals("u")){
			// An upload field registers five imports for attachment handling rather than a Column
			// import.
			this.type = "Upload";
			this.buildEntity.addImportInfo("List", List.class);
			this.buildEntity.addImportInfo("Attach", Attach.class);
			this.buildEntity.addImportInfo("UploadStaticUtils", UploadStaticUtils.class);
			this.buildEntity.addImportInfo("Transient", Transient.class);
			this.buildEntity.addImportInfo("AttachField", AttachField.class);
		}
		else if(t.equals("m2m")){
			// Relation codes keep the code itself as the type; the target class import comes from
			// setReleation.
			this.type = "m2m";
			this.buildEntity.addImportInfo("ManyToMany", ManyToMany.class);
			this.buildEntity.addImportInfo("Set", Set.class);
		}
		else if(t.equals("o2o")){
			this.type = "o2o";
			this.buildEntity.addImportInfo("OneToOne", OneToOne.class);
			this.buildEntity.addImportInfo("FetchType", FetchType.class);
			this.buildEntity.addImportInfo("JoinColumn", JoinColumn.class);
		}
		else if(t.equals("m2o")){
			this.type = "m2o";
			this.buildEntity.addImportInfo("ManyToOne", ManyToOne.class);
			this.buildEntity.addImportInfo("FetchType", FetchType.class);
			this.buildEntity.addImportInfo("JoinColumn", JoinColumn.class);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = Pinyin.attr(name);
	}

	public int getLength() {
		return length;
	}

	/**
	 * An empty value falls back to 255; "64" gives 64, while non-numeric text throws
	 * NumberFormatException from Integer.valueOf.
	 */
	public void setLength(String length) {
		this.length = StringUtil.isEmpty(length)?255:Integer.valueOf(length);
	}

	public String getReleation() {
		return releation;
	}

	public void setReleation(String releation) {
		// Stored even when empty; only the import lookup below is skipped in that case.
		this.releation = releation;
	
		if (!StringUtil.isEmpty(this.releation)) {
			// The ScanEntityService bean is only consulted when the entity has no import under this
			// name yet. This needs a running Spring context.
			if (!this.buildEntity.containImportInfo(this.releation)) {
				String fullClassName = SpringContextHolder.getBean(ScanEntityService.class).findFullClassName(this.releation);
				// The import is keyed by the relation's simple name, so the containImportInfo
				// check above skips the lookup when that key already exists.
				this.buildEntity.addImportInfo(this.releation, fullClassName);
			}
		}
	}

	public boolean getIsShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
}
