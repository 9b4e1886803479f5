/*
 * Exports the records of a configured entity business as an .xls download. The handler loads the
 * business config and builds its HQL where clause, adding the logical-delete filter when
 * configured. It merges the request ordering with the configured one and fetches rows through
 * queryListData, which uses either the checked ids or the search condition. It then writes one
 * header row and one row per entity from the list-visible field configs. Only ENTITY_FIELD and
 * CUSTOM_ENTITY_FIELD configs become columns, each value turned into text. Any exception is logged
 * and turned into a 500 status.
 */
package bap.ct.dynamicpage.controller;

import bap.core.config.util.web.CurrentInfo;
import bap.core.controller.BaseController;
import bap.core.ct.CTProcesser;
import bap.core.ct.CustomFieldParser;
import bap.core.ct.ExcelOperator;
import bap.core.ct.WhereStatementWrapper;
import bap.core.domain.RcsEntity;
import bap.core.formbean.Page;
import bap.core.logger.LoggerBox;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.businessconfig.domain.enums.ConfigType;
import bap.ct.businessconfig.domain.enums.ListAlignment;
import bap.ct.businessconfig.domain.enums.PageShowType;
import bap.ct.businessconfig.service.FieldConfigService;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.dynamicpage.service.DynamicPageService;
import bap.ct.scanentity.domain.FieldType;
import bap.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 动态页面导出功能Controller
 * <p>
 */
@Controller
@RequestMapping("ct/dynamicpage")
public class DynamicPageExportController extends BaseController {
    @Autowired
    private FieldConfigService    fieldConfigService;
    @Autowired
    private DynamicPageService    dynamicPageService;

    /**
     * 导出excel
     */
    @PostMapping("{entityBusinessID}/export_excel")
    public void exportExcel(HttpServletResponse response, @PathVariable("entityBusinessID") String ebId, Page page) {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("APPLICATION/OCTET-STREAM");
        // Headers are set before anything is written to the body; the download name is always
        // Result.xls.
        response.setHeader("Content-Disposition", "attach; filename=" + "Result.xls");
        try {
            //获得entity business对象
            String hql = "from EntityBusiness where id=? and isDelete = false";
            // If no non-deleted business matches the id, get(0) throws, and the catch block
            // answers with status 500.
            EntityBusiness entityBusiness = (EntityBusiness) baseDao.findByHql(hql, ebId).get(0);
            //获得entity business对象之下的entity对象class
            Class<?> entityClass = ScanEntityUtil.loadClass(entityBusiness.getEntityConfig().getEntityInfo().getPath());
            //构造查询条件
            String where = entityBusiness.getInitWhere();
            // The logical-delete condition is merged in only when deletion is enabled and delType
            // is 1.
            if (entityBusiness.getIsDel() && entityBusiness.getDelType() == 1) {
                where = CTProcesser.generateInitWhere4LogicDel(where);
            }

            // Combines the page's search condition with the initial where into one statement plus
            // positional parameters.
            WhereStatementWrapper wrapper = CTProcesser.parseWhere2Wrapper(page.searchCondition, where);
            //获得entity business对应的表的页面上显示的字段配置
            List<FieldConfig> fieldConfigs = fieldConfigService.findShowFields(entityBusiness.getEntityConfig().getId(), ConfigType.list, PageShowType.isListShow, true);

            // The merged order string is appended as-is to the HQL in queryListData.
            page.orderCondition = CTProcesser.rewriteOrderStr(page.orderCondition, entityBusiness.getInitOrder());
            //获取数据列表
            List<?> entityList = queryListData(entityClass, wrapper, page.orderCondition);

            HSSFWorkbook workBook = new HSSFWorkbook();

            // Row 0 is the header row, so data rows start at index 1.
            int rowIdx = 0;
            int colIdx = 0;
            HSSFSheet sheet1 = workBook.createSheet("sheet1");
            HSSFRow     headRow         = sheet1.createRow(rowIdx++);
            HSSFCellStyle commonStyle = ExcelOperator.createCommonCellStyle(workBook);
            // Created lazily on the first custom column and then reused for every later row.
            CustomFieldParser customFieldParser = null;

            HSSFCellStyle headCellStyle = workBook.createCellStyle();
            headCellStyle.cloneStyleFrom(commonStyle);
            headCellStyle.setWrapText(false);
            //数据单元格样式按列对齐方式共用：一个 .xls 工作簿最多只能定义4000个样式
            Map<ListAlignment, HSSFCellStyle> alignStyles = new HashMap<>();
            // Header cells and column widths are written only while the first entity is processed.
            // With no entities the header row exists but has no cells.
            boolean headWritten = false;
            for (Object entity : entityList) {
                HSSFRow row = sheet1.createRow(rowIdx++);
                // colIdx only advances for exported column types, so skipped configs leave no
                // gaps. Header cells use the same index, keeping them aligned with the data.
                colIdx = 0;
                for (FieldConfig fieldConfig : fieldConfigs) {
                    ColumnType                            columnType        = fieldConfig.getColumnType();
                    if (columnType == ColumnType.ENTITY_FIELD || columnType == ColumnType.CUSTOM_ENTITY_FIELD) {
                        if (!headWritten) {
                            HSSFCell headCell = headRow.createCell(colIdx);
                            headCell.setCellValue(new HSSFRichTextString(fieldConfig.getDescription()));
                            headCell.setCellStyle(headCellStyle);

                            String listShowWidth = fieldConfig.getListShowWidth();
                            if (!StringUtil.isEmpty(listShowWidth)){
                                // Drops the last two characters as a unit suffix and converts the
                                // number to 1/256-character units. For example, "120px" gives 120,
                                // and (120+15)/7 = 19 by integer division, times 256 = 4864. A
                                // non-numeric value throws and fails the whole export.
                                int widthInt = (((Integer.parseInt(listShowWidth.substring(0,listShowWidth.length()-2))) + 15) / 7) * 256;
                                sheet1.setColumnWidth(colIdx, widthInt);
                            }
                        }

                        Object data = null;
                        if (columnType == ColumnType.CUSTOM_ENTITY_FIELD) {
                            if (customFieldParser == null) {
                                customFieldParser = new CustomFieldParser();
                            }
                            data = customFieldParser.exec(entity, fieldConfig.getCustomFieldFullName());
                        }
                        else {
                            // Calls the public get+CapitalizedName getter by reflection. If no
                            // such method exists, NoSuchMethodException aborts the export.
                            data = entityClass.getMethod("get" + StringUtil.capitalize(fieldConfig.getFieldInfo().getName())).invoke(entity);
                        }

                        if (fieldConfig.getType() == FieldType.Base) {
                            // A Date is formatted with the list pattern. Any other value is cast
                            // to String and reformatted from the stored pattern to the list
                            // pattern, so a non-String, non-Date value throws ClassCastException.
                            if (fieldConfig.getIsDateField()) {
                                // Date-typed fields hold a Date; date strings are in the stored format
                                data = data instanceof Date ? new SimpleDateFormat(fieldConfig.getListDatePattern()).format(data)
                                        : CTProcesser.convertBapDateStr((String) data, fieldConfig.getAudDatePattern(), fieldConfig.getListDatePattern());
                            }
                        }
                        else if (fieldConfig.getType() == FieldType.ManyToMany) {
                            StringBuilder sb = new StringBuilder();
                            // Joins each related entity's rcsValue with commas, then removes the
                            // trailing comma. For example, A and B give "A,B," and then "A,B". A
                            // null or non-collection value yields an empty string.
                            if (data != null && data instanceof Collection) {
                                Collection related = (Collection) data;
                                for (Object item : related) {
                                    RcsEntity relatedEntity = (RcsEntity) item;
                                    sb.append(relatedEntity.getRcsValue()).append(",");
                                }

                                if (!related.isEmpty()){
                                    sb = sb.deleteCharAt(sb.length() - 1);
                                }
                            }

                            data = sb.toString();
                        }
                        else {
                            // For other relation types, a related entity is shown by its rcsValue.
                            if (data instanceof RcsEntity) {
                                data = ((RcsEntity) data).getRcsValue();
                            }
                        }

                        HSSFCell cell = row.createCell(colIdx++);
                        // Every value is stored as text, with null written as an empty string.
                        cell.setCellValue(new HSSFRichTextString(String.valueOf((data == null ? "" : data))));
                        ListAlignment align = fieldConfig.getListAlign();
                        // Styles are cached per alignment so that each alignment creates one
                        // style, not one per cell. A null alignment is a valid HashMap key and
                        // gets left alignment.
                        HSSFCellStyle alignStyle = alignStyles.get(align);
                        if (alignStyle == null) {
                            alignStyle = workBook.createCellStyle();
                            alignStyle.cloneStyleFrom(commonStyle);
                            if(align == ListAlignment.center){
                                alignStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                            }else if(align == ListAlignment.right){
                                alignStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
                            }else {
                                alignStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
                            }
                            alignStyles.put(align, alignStyle);
                        }
                        cell.setCellStyle(alignStyle);
                    }
                }
                // Set after the first entity's row, so the header is written once.
                headWritten = true;
            }

            // The workbook is written only after all rows are built. An exception before this
            // point leaves the body empty.
            workBook.write(response.getOutputStream());
        }
        catch (Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("CT动态页导出Excel出现错误。", e);
            // Only the status changes here; the download headers set earlier remain.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * 查询要导出的数据
     */
    private List<?> queryListData(Class<?> entityClass, WhereStatementWrapper wrapper, String orderCondition) {
        // When the request carries checked ids in ck_ids, only those rows are exported and the
        // search condition is ignored.
        String[] idArr = CurrentInfo.getRequest().getParameterValues("ck_ids");
        StringBuilder hql = new StringBuilder("from " + entityClass.getSimpleName());
        List<?> returnList;

        if (idArr != null && idArr.length > 0) {
            hql.append(" where id in (");
            // Appends "?," per id and, on the last id, replaces the trailing comma with ") ". For
            // example, three ids give " where id in (?,?,?) ".
            for (int i = 0, len = idArr.length; i < len; i++) {
                hql.append("?,");
                if (i == len - 1) {
                    hql.deleteCharAt(hql.length() - 1).append(") ");
                }
            }

            hql.append(orderCondition);
            // The string ids are passed through typedIds with the entity class as the query
            // parameters.
            returnList = dynamicPageService.findByHql(hql.toString(), dynamicPageService.typedIds(entityClass, idArr));
        }
        else {
            // The wrapper statement follows the entity name directly, so it supplies its own where
            // keyword and spacing.
            hql.append(wrapper.getStatement()).append(orderCondition);
            returnList = dynamicPageService.findByHql(hql.toString(), wrapper.getParams());
        }

        return returnList;
    }
}
