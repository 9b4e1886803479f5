/*
 * Serves configuration-driven list, add, detail and update pages, and exports list data as an .xls
 * file. Each page handler loads a non-deleted EntityBusiness by id, picks the field configurations
 * for one page kind, and puts them in a map that renderTemplate fills with shared keys before
 * running a template from /static_dynamic/ into the response writer. showByCode turns a business
 * code into an id and hands off to showList. exportExcel builds a where clause from the page's
 * search condition and the business's initial where, gets rows through findEntityList, and writes
 * one column per entity or custom field. Every handler writes to the response directly and returns
 * nothing.
 */
package bap.ct.dynamicpage.controller;

import bap.core.config.util.web.CurrentInfo;
import bap.core.controller.BaseController;
import bap.core.ct.CTProcesser;
import bap.core.ct.CustomFieldParser;
import bap.core.ct.ExcelOperator;
import bap.core.ct.WhereStatementWrapper;
import bap.core.dao.cache.CacheContract;
import bap.core.domain.RcsEntity;
import bap.core.formbean.Page;
import bap.core.logger.LoggerBox;
import bap.ct.businessconfig.domain.BtnInfo;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.enums.ButtonType;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.businessconfig.domain.enums.ConfigType;
import bap.ct.businessconfig.domain.enums.ListAlignment;
import bap.ct.businessconfig.domain.enums.PageShowType;
import bap.ct.businessconfig.service.FieldConfigService;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.core.util.freemarker.BapDateConvertMethod;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.dynamicpage.service.DynamicPageService;
import bap.ct.scanentity.domain.FieldType;
import bap.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.util.HtmlUtils;

/**
 * 动态页控制器
 *
 */
@SuppressWarnings("Duplicates")
@Controller("ct_dynamicpagecontroller")
@RequestMapping("ct/dynamicpage")
public class DynamicPageController extends BaseController {

	/**
	 * One processor instance is shared by every request this controller handles.
	 */
	private CtFreeMarkerUtil templateProcessor = CtFreeMarkerUtil.INSTANCE;
	/**
	 * Joined with a file name to form the template path, for example "/static_dynamic/list.ftl".
	 */
	private final String staticDynamicPrefix = "/static_dynamic/";

	/**
	 * Source of every field list used here, selected by a ConfigType and a PageShowType flag for
	 * one entity config id.
	 */
	@Autowired
	private FieldConfigService fieldConfigService;

	/**
	 * Runs the HQL built in findEntityList against the business entity class, and builds the id
	 * parameters for the selected-rows query.
	 */
	@Autowired
	private DynamicPageService dynamicPageService;

	//实体实例配置code 访问地址
	@SuppressWarnings("unchecked")
	@GetMapping("{entityBusinessCode}")
	public void showByCode(Map<String, Object> model, @PathVariable("entityBusinessCode") String entityBusinessCode, HttpServletResponse response, HttpServletRequest request) throws IOException {
		// The code from the path is bound to the positional parameter, so the result is a list of
		// ids that may be empty.
		List<String> entityBusinessIds = baseDao.findByHql("select id from EntityBusiness where entityBusinessCode = ?",entityBusinessCode);
		// An empty result falls through to a plain message instead of a page.
		if(entityBusinessIds.size()>0){
			// Only the first matching id is used when several rows share the code. The model
			// passed in is forwarded unchanged.
			showList(model, entityBusinessIds.get(0), response);
		}else{
			// The content type with its charset is set before getWriter() so that the message is
			// encoded as UTF-8.
			response.setContentType("text/html;charset=UTF-8");
			// The code comes from the URL path, so it is HTML-escaped before it is echoed back in
			// the message.
			response.getWriter().write("请确认 【ct_entity_business】表中是否有【entitybusinesscode = "+HtmlUtils.htmlEscape(entityBusinessCode)+"】的记录。");
		}
	}

	/**
	 * 显示列表
	 * @param model model
	 * @param entityBusinessID 实体实例配置id
	 * @param response response
	 */
	@GetMapping("{entityBusinessID}/list")
	public void showList(Map<String, Object> model, @PathVariable("entityBusinessID") String entityBusinessID, HttpServletResponse response) {
		// This cacheable query skips soft-deleted rows. If no row matches, get(0) throws
		// IndexOutOfBoundsException out of the handler.
		EntityBusiness entityBusiness = (EntityBusiness)this.baseDao.findByHql(CacheContract.CACHEABLE,"from EntityBusiness where id=? and isDelete = false", entityBusinessID).get(0);
		// The config id read here selects the search fields, the list columns and the link fields
		// below.
		EntityConfig entityConfig = entityBusiness.getEntityConfig();

		// Search fields come from the qoga config with the isSearch flag, and list columns come
		// from the list config with isListShow. They are fetched separately and sent under
		// separate keys.
		List qoga_showList = this.fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.qoga, PageShowType.isSearch, true);
		List list_showList = this.fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.list, PageShowType.isListShow, true);
		// Links are built from the list columns, so they follow the same field order and filter.
		List linkList = this.fieldConfigService.findLinkFields(list_showList);

		// list.ftl reads the entries under these key names.
		Map hm = new HashMap<>();
		hm.put("searchList", qoga_showList);
		hm.put("list_showList", list_showList);
		hm.put("linkList", linkList);
		// The output of generateRequestHtml is handed to the template under requestAttributeHtml.
		hm.put("requestAttributeHtml", CTProcesser.generateRequestHtml());
		renderTemplate(entityBusiness, this.staticDynamicPrefix + "list.ftl", hm, response);
	}

	/**
	 * 显示添加页面
	 * @param entityBusinessID 实体实例配置id
	 * @param response response
	 */
	@GetMapping("{entityBusinessID}/add")
	public void showAdd(@PathVariable("entityBusinessID") String entityBusinessID, HttpServletResponse response) {
		// Unlike the other page handlers, this one finds the row by matching both id and
		// isDelete=false as key fields rather than by an HQL query.
		EntityBusiness entityBusiness = this.baseDao.getUniqueByPks(CacheContract.CACHEABLE, EntityBusiness.class, new String[]{"id","isDelete"}, new Object[]{entityBusinessID,false});

		EntityConfig entityConfig = entityBusiness.getEntityConfig();
		// The add, detail and update pages all read the aud config, each with its own show flag,
		// so one config holds all three form layouts.
		List add_showList = this.fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isAddShow, true);

		Map hm = new HashMap<>();
		hm.put("add_showList", add_showList);
		renderTemplate(entityBusiness, this.staticDynamicPrefix + "add.ftl", hm, response);
	}

	/**
	 * 显示详细页面
	 * @param entityBusinessID 实体实例配置id
	 * @param objID 业务表id
	 * @param response response
	 * @throws ClassNotFoundException
	 */
	@GetMapping("{entityBusinessID}/detail/{objID}")
	public void showDetail(@PathVariable("entityBusinessID") String entityBusinessID, @PathVariable("objID") String objID, HttpServletResponse response) throws ClassNotFoundException {
		// This is the same cacheable query as in showList, so an unknown id also throws here
		// before any output is written.
		EntityBusiness entityBusiness = (EntityBusiness)this.baseDao.findByHql(CacheContract.CACHEABLE,"from EntityBusiness where id=? and isDelete = false", entityBusinessID).get(0);
		EntityConfig entityConfig = entityBusiness.getEntityConfig();

		List detail_showList = this.fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isDetailShow, true);

		Map map = new HashMap<>();
		//增加按钮信息
		if(entityBusiness.getIsAdd()){
			// Each button lookup runs only when its flag is set, so the template sees the key
			// missing rather than null when the action is disabled.
			map.put("addBtnInfo", this.baseDao.getUniqueByPks(CacheContract.CACHEABLE, BtnInfo.class, new String[]{"type","entityBusinessID"}, new Object[]{ButtonType.ADD_BTN,entityBusinessID}));
		}
		//修改按钮信息
		if(entityBusiness.getIsUpdate()){
			// The update action is described by a FieldConfig of column type UPDATE_LINK and is
			// keyed by the entity config id. The add and delete actions use BtnInfo rows keyed by
			// the business id.
			map.put("updateBtnInfo", this.baseDao.getUniqueByPks(CacheContract.CACHEABLE, FieldConfig.class, new String[]{"entityConfigID","columnType"}, new Object[]{entityConfig.getId(),ColumnType.UPDATE_LINK}));
		}
		//删除按钮信息
		if(entityBusiness.getIsDel()){
			map.put("delBtnInfo", this.baseDao.getUniqueByPks(CacheContract.CACHEABLE, BtnInfo.class, new String[]{"type","entityBusinessID"}, new Object[]{ButtonType.DELETE_BTN,entityBusinessID}));
		}

		map.put("detail_showList", detail_showList);
		// objID is only passed through to the template; no business record is loaded in this
		// method.
		map.put("objID", objID);

			// renderTemplate already catches its own exceptions, so this block only covers the
			// call itself.
			try {
			renderTemplate(entityBusiness, this.staticDynamicPrefix + "detail.ftl", map, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示修改页面
	 * @param entityBusinessID 实体实例配置id
	 * @param objID 业务表id
	 * @param response response
	 * @throws ClassNotFoundException
	 */
	@GetMapping("{entityBusinessID}/update/{objID}")
	public void showUpdate(@PathVariable("entityBusinessID") String entityBusinessID, @PathVariable("objID") String objID, HttpServletResponse response) throws ClassNotFoundException {
		// If no non-deleted row matches, get(0) throws before the try block below is reached.
		EntityBusiness entityBusiness = (EntityBusiness)this.baseDao.findByHql(CacheContract.CACHEABLE,"from EntityBusiness where id=? and isDelete = false", entityBusinessID).get(0);
		EntityConfig entityConfig = entityBusiness.getEntityConfig();
		// Update fields use the aud config with the isUpdateShow flag.
		List modify_showList = this.fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isUpdateShow, true);

		Map hm = new HashMap<>();
		hm.put("modify_showList", modify_showList);
		hm.put("objID", objID);
		try {
		    renderTemplate(entityBusiness, this.staticDynamicPrefix + "update.ftl", hm, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//datepicker日期格式转换为bap日期格式
	@PostMapping(value = "convertToBapDateStr/{dateStr_pattern}/{dateStr_value}")
	public void convertDateStr(@PathVariable("dateStr_pattern") String dateStr_pattern, @PathVariable("dateStr_value") String dateStr_value, PrintWriter pw) {
		// The arguments are passed as value and then pattern, the reverse of their order in the
		// path.
		pw.print(CTProcesser.convertToBapDateStr(dateStr_value, dateStr_pattern));
	}

	/**
	 * Every page handler passes its model here. The response type, the shared model keys and the
	 * error status are decided in this one place.
	 */
	private void renderTemplate(EntityBusiness entityBusiness, String templateName, Map<String, Object> model, HttpServletResponse response) {
		try {
			// Set the encoding before getWriter(), because the Servlet API ignores
			// setCharacterEncoding once the writer has been obtained.
			response.setCharacterEncoding("UTF-8");
			// The content type is set without a charset because setCharacterEncoding above already
			// supplies it.
			response.setContentType("text/html");
			PrintWriter pw = response.getWriter();
			// These shared keys are put after the caller's entries, so a caller that uses the same
			// key name has its value overwritten here.
			model.put("ftlType", "d");
			// The template receives the whole request parameter map, so query-string values reach
			// the page without being copied one by one.
			model.put("param", CurrentInfo.getRequest().getParameterMap());
			// bp holds the context path, which the template can use to build links.
			model.put("bp", CurrentInfo.getRequest().getContextPath());
			model.put("entityBusiness", entityBusiness);
			// If any step of this getter chain returns null, the NullPointerException is caught
			// below and the response gets status 500.
			model.put("desName", entityBusiness.getEntityConfig().getEntityInfo().getDescription());
			// Both helper objects are created fresh for each render and handed to the template
			// under the names it calls them by.
			model.put("convertBapDateStr", new BapDateConvertMethod());
			model.put("parseCustomField", new CustomFieldParser());
			// Passes the token from the current scope so forms rendered by the template can submit
			// it back.
			model.put("_csrf", CurrentInfo.getValueFromScope("_csrf"));
			// A false result from process only sets status 500. Whatever was already written to
			// the writer stays in the response.
			if (!templateProcessor.process(templateName, model, pw)) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (Exception e) {
			// Errors are printed, not rethrown; the client gets the error status unless the partly
			// written page has already been sent.
			e.printStackTrace();
			// Setting the status has no effect once the response has been committed.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

    /**
     * 导出Excel
     *
     * @param entityBusinessID 实体业务ID
     * @param page             页对象
     */
    @PostMapping("{entityBusinessID}/export_excel")
    public void exportExcel(HttpServletResponse response, @PathVariable("entityBusinessID") String entityBusinessID,
                            Page page) {
        // The headers are set before the try block, so an export that fails still carries the
        // attachment headers along with status 500.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("APPLICATION/OCTET-STREAM");
        // The file name is always Result.xls, which matches the HSSF (.xls) format the workbook is
        // written in.
        response.setHeader("Content-Disposition", "attach; filename=Result.xls");

        try {
            // Unlike the page handlers, this query does not use the cache.
            List<?> entitylist = baseDao.findByHql
                    ("from EntityBusiness where id=? and isDelete = false", entityBusinessID);
            // An unknown id makes get(0) throw here. The exception is logged below and the export
            // ends with status 500.
            EntityBusiness entityBusiness = (EntityBusiness) entitylist.get(0);
            // The entity class is loaded from the path stored in its entity info, and its getters
            // are called on it by reflection further down.
            Class<?> entityClass = ScanEntityUtil.loadClass(entityBusiness.getEntityConfig().getEntityInfo().getPath());
            //组装查询动态页实体数据的where查询条件字符串
            String initWhere = entityBusiness.getInitWhere();
            //逻辑删除需要添加逻辑删除字段的查询条件
            if (entityBusiness.getIsDel() && entityBusiness.getDelType() == 1) {
                // A logic-delete condition is added only when delete is enabled and delType equals
                // 1.
                initWhere = CTProcesser.generateInitWhere4LogicDel(initWhere);
            }
            // The page's search condition is combined with the initial where, with an empty
            // extra-parameter array.
            WhereStatementWrapper wrapper = CTProcesser.parseWhere2Wrapper(page.searchCondition, initWhere,
                    new Object[0]);
            //查询需要在列表页显示的FieldConfig对象列表
            List<FieldConfig> fields = fieldConfigService.findShowFields(entityBusiness.getEntityConfig().getId(), ConfigType.list, PageShowType.isListShow, true);
            //生成排序字符串
            page.orderCondition = CTProcesser.rewriteOrderStr(page.orderCondition, entityBusiness.getInitOrder());
            //查询符合条件的实体数据列表
            List<?> list = findEntityList(entityClass, wrapper, page.orderCondition);
            //创建Excel
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFRow titleRow = null;
            // r is the next row index. Row 0 is the title row, so data rows start at 1.
            int r = 0;
            // c is the column index. It is reset for each data row and is used for both the title
            // cell and the data cell of a field.
            int c = 0;
            //创建工作表
            HSSFSheet sheet = workbook.createSheet("sheet1");
            HSSFCell cell = null;
            //单元格值
            Object cellValue;
            //标题行
            titleRow = sheet.createRow(r++);
            /*
             * 通用样式对象，标题行与数据行的样式均由其复制
             */
            HSSFCellStyle commonStyle = ExcelOperator.createCommonCellStyle(workbook);
            // The parser is created on the first custom field and reused for every later cell and
            // row.
            CustomFieldParser cfParser = null;
            //标题行样式 初始化
            HSSFCellStyle titleCellStyle = workbook.createCellStyle();
            // cloneStyleFrom copies the common style, so later changes to the title style leave
            // commonStyle untouched.
            titleCellStyle.cloneStyleFrom(commonStyle);
            //默认不换行
            titleCellStyle.setWrapText(false);

            //数据单元格样式按列对齐方式共用：一个 .xls 工作簿最多只能定义4000个样式
            Map<ListAlignment, HSSFCellStyle> alignStyles = new HashMap<>();

            // Titles are written during the first data row's pass. An empty result therefore
            // yields a title row with no cells.
            boolean titleWritten = false;
            int width = 0;
            FieldType type = null;
            // Each entity becomes one data row, in the order the query returned them.
            for (Object obj : list) {
                HSSFRow dataRow = sheet.createRow(r++);
                c = 0;
                for (FieldConfig field : fields) {
                    ColumnType columnType = field.getColumnType();
                    // Only entity fields and custom entity fields become columns. Other column
                    // types are skipped without advancing c, so the columns stay next to each
                    // other.
                    if (columnType != ColumnType.ENTITY_FIELD && columnType != ColumnType.CUSTOM_ENTITY_FIELD) {
                        continue;
                    }
                    //标题
                    if (!titleWritten) {
                        // The title cell uses the same index c that the data cell below then takes
                        // with c++, so each title lines up with its column.
                        cell = titleRow.createCell(c);
                        cell.setCellValue(new HSSFRichTextString(field.getDescription()));
                        cell.setCellStyle(titleCellStyle);
                        String formatWidth = field.getListShowWidth();
                        if (!StringUtil.isEmpty(formatWidth)) {
                            // The last two characters of the width are dropped; for example
                            // "120px" gives 120. A value that is still not numeric throws
                            // NumberFormatException, which fails the whole export.
                            width = Integer.parseInt(formatWidth.substring(0,
                                    formatWidth.length() - 2));
                            // Worked example: width 120 gives (120+15)/7 = 19 in integer division,
                            // and 256*19 = 4864 units of 1/256 of a character.
                            sheet.setColumnWidth(c, 256 * ((width + 15) / 7));
                        }
                    }
                    //非标题
                    if (columnType == ColumnType.CUSTOM_ENTITY_FIELD) {
                        // This is a lazy initialisation, so an export with no custom fields never
                        // creates a parser.
                        if (cfParser == null) {
                            cfParser = new CustomFieldParser();
                        }
                        //调用方法直接构造自定义字段值
                        cellValue = cfParser.exec(obj, field.getCustomFieldFullName());
                    } else {
                        //通过getter获取字段值
                        cellValue = entityClass.
                                getMethod("get" + StringUtil.capitalize(field.getFieldInfo().getName())).invoke(obj);
                    }

                    // The value was read either by the parser or by a getter named "get" plus the
                    // capitalized field name (for example name becomes getName). It is now
                    // converted according to the field type.
                    type = field.getType();
                    //注：若字段值为RcsEntity实体对象，将该对象的值改为rcsValue
                    if (type == FieldType.Base) {
                        // A Date is formatted with the list pattern. Any other value is cast to
                        // String and converted from the aud pattern to the list pattern, and a
                        // non-String value throws ClassCastException.
                        if (field.getIsDateField()) {
                            // Date-typed fields hold a Date; date strings are in the stored format
                            cellValue = cellValue instanceof Date ? new SimpleDateFormat(field.getListDatePattern()).format(cellValue)
                                    : CTProcesser.convertBapDateStr((String) cellValue, field.getAudDatePattern(), field.getListDatePattern());
                        }
                    } else if (type == FieldType.ManyToMany) {
                        // Many-to-many values are joined by their rcsValue; for example two
                        // entities with values A and B give "A,B". A null value, or a value that
                        // is not a Collection, gives an empty string.
                        Collection<RcsEntity> collection = null;
                        StringBuilder sb = new StringBuilder();
                        if (cellValue == null || !(cellValue instanceof Collection)) {
                            cellValue = sb.toString();
                        } else {
                            collection = (Collection<RcsEntity>) cellValue;
                            for (RcsEntity entity : collection) {
                                sb.append(entity.getRcsValue()).append(",");
                            }
                            if (collection.size() > 0) {
                                // This removes the trailing comma that the loop appends after the
                                // last element.
                                cellValue = sb.deleteCharAt(sb.length() - 1).toString();
                            } else {
                                cellValue = sb.toString();
                            }
                        }
                    } else {
                        // For every other field type, an RcsEntity is replaced by its rcsValue and
                        // any other value is kept as it is.
                        if (cellValue instanceof RcsEntity) {
                            cellValue = ((RcsEntity) cellValue).getRcsValue();
                        }
                    }

                    //内容
                    cell = dataRow.createCell(c++);
                    // Every value is written as text, and null becomes an empty cell.
                    cell.setCellValue(new HSSFRichTextString(String.valueOf(cellValue == null ? "" : cellValue)));
                    //每种列对齐方式创建一个样式对象，复制通用样式
                    ListAlignment align = field.getListAlign();
                    // Styles are cached per alignment, so the workbook holds at most one data
                    // style for each ListAlignment value. A null alignment gets its own
                    // left-aligned entry, because HashMap accepts a null key.
                    HSSFCellStyle normalCellStyle = alignStyles.get(align);
                    if (normalCellStyle == null) {
                        normalCellStyle = workbook.createCellStyle();
                        normalCellStyle.cloneStyleFrom(commonStyle);
                        //列对齐方式
                        if (align == ListAlignment.center) {
                            normalCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
                        } else if (align == ListAlignment.right) {
                            normalCellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
                        } else {
                            normalCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
                        }
                        alignStyles.put(align, normalCellStyle);
                    }

                    cell.setCellStyle(normalCellStyle);

                }
                // The flag is set after the first row's pass, so titles are never written twice.
                titleWritten = true;
            }
            // Nothing goes to the output stream until every row is built, so an error raised while
            // building rows sends no partial file.
            workbook.write(response.getOutputStream());
        } catch (Exception e) {
            // The error is logged rather than rethrown, and the client receives only the status
            // code.
            LoggerBox.EXCEPTION_LOGGER.record("CT动态页导出Excel出现错误。", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * 查询实体列表
     *
     * @param entityClass    实体类
     * @param wrapper        查询条件包装对象
     * @param orderCondition 排序字符串
     * @return 实体数据列表
     */
    private List<?> findEntityList(Class<?> entityClass, WhereStatementWrapper wrapper, String orderCondition) {
        // Selected ids are read from the current request rather than passed in. When any are
        // present, the search wrapper is ignored.
        String[] ids = CurrentInfo.getRequest().getParameterValues("ck_ids");
        // The entity's simple class name is used as the HQL entity name.
        StringBuilder builder = new StringBuilder("from " + entityClass.getSimpleName());
        List<?> list = null;
        //若传入的实体数据主键不为空，查询此实体数据对应的动态数据列表
        if (ids != null && ids.length > 0) {
            // The loop adds "?," for each id, and on the last id swaps the trailing comma for ")
            // ". For example, 3 ids give " where id in (?,?,?) ".
            builder.append(" where id in (");
            int count = ids.length;
            for (int i = 0; i < count; i++) {
                builder.append("?,");
                if (i == count - 1) {
                    builder.deleteCharAt(builder.length() - 1).append(") ");
                }
            }
            builder.append(orderCondition);
            // typedIds receives the entity class and the raw id strings, and its result supplies
            // the bound parameters for the placeholders.
            list = dynamicPageService.findByHql(builder.toString(), dynamicPageService.typedIds(entityClass, ids));
            //否则，以查询HQL作为条件查询动态数据列表
        } else {
            // The wrapper's statement is appended directly after the entity name, followed by the
            // order string, and its parameters are bound in order.
            builder.append(wrapper.getStatement()).append(orderCondition);
            list = dynamicPageService.findByHql(builder.toString(), wrapper.getParams());
        }
        return list;
    }
}
