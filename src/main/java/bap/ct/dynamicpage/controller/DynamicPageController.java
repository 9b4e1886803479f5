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
import bap.ct.businessconfig.service.BusinessConfigService;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.dynamicpage.service.DynamicPageService;
import bap.ct.scanentity.domain.FieldType;
import bap.util.StringUtil;

import java.util.Collection;
import java.util.List;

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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 动态页控制器
 *
 */
@Controller
@RequestMapping("ct/dynamicpage")
public class DynamicPageController extends BaseController {

    @Autowired
    private BusinessConfigService businessConfigService;

    @Autowired
    private DynamicPageService dynamicPageService;

    /**
     * 导出Excel
     *
     * @param entityBusinessID 实体业务ID
     * @param srcPage          页对象
     */
    @PostMapping("{entityBusinessID}/export_excel")
    public void exportExcel(HttpServletResponse response, @PathVariable("entityBusinessID") String entityBusinessID,
                            Page srcPage) {
        Page page = srcPage;
        response.setCharacterEncoding("UTF-8");
        response.setContentType("APPLICATION/OCTET-STREAM");
        response.setHeader("Content-Disposition", "attach; filename=Result.xls");

        try {
            List<?> entitylist = baseDao.findByHql
                    ("from EntityBusiness where id=? and isDelete = false", new Object[]{entityBusinessID});
            EntityBusiness entityBusiness = (EntityBusiness) entitylist.get(0);
            Class<?> entityClass = ScanEntityUtil.loadEntityClass(entityBusiness.getEntityConfig().getEntityInfo().getPath());
            //组装查询动态页实体数据的where查询条件字符串
            String initWhere = entityBusiness.getInitWhere();
            //逻辑删除需要添加逻辑删除字段的查询条件
            if (entityBusiness.getIsDel() && entityBusiness.getDelType() == 1) {
                initWhere = CTProcesser.generateInitWhere4LogicDel(initWhere);
            }
            WhereStatementWrapper wrapper = CTProcesser.parseWhere2Wrapper(page.searchCondition, initWhere,
                    new Object[0]);
            //查询需要在列表页显示的FieldConfig对象列表
            List<FieldConfig> fields = businessConfigService.findFieldConfigs(entityBusiness.getEntityConfig().getId(), ConfigType.list, PageShowType.isListShow, true);
            //生成排序字符串
            page.orderCondition = CTProcesser.rewriteOrderStr(page.orderCondition, entityBusiness.getInitOrder());
            //查询符合条件的实体数据列表
            List<?> list = findEntityList(entityBusiness.getEntityConfig().getEntityInfo().getName(), wrapper, page.orderCondition);
            //创建Excel
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFRow row = null;
            int r = 0;
            int c = 0;
            //创建工作表
            HSSFSheet sheet = workbook.createSheet("sheet1");
            HSSFCell cell = null;
            //单元格值
            Object cellValue;
            //标题行
            row = sheet.createRow(r++);
            /*
             * 通用样式对象，标题行与数据行的样式均由其复制
             */
            HSSFCellStyle commonStyle = ExcelOperator.createCommonCellStyle(workbook);
            CustomFieldParser cfParser = null;
            //标题行样式 初始化
            HSSFCellStyle titleCellStyle = workbook.createCellStyle();
            titleCellStyle.cloneStyleFrom(commonStyle);
            //默认不换行
            titleCellStyle.setWrapText(false);

            boolean noTitle = false;
            RcsEntity chooseEntity = null;
            int width = 0;
            FieldType type = null;
            for (Object obj : list) {
                HSSFRow dataRow = sheet.createRow(r++);
                c = 0;
                for (FieldConfig field : fields) {
                    ColumnType columnType = field.getColumnType();
                    if (columnType != ColumnType.ENTITY_FIELD && columnType != ColumnType.CUSTOM_ENTITY_FIELD) {
                        continue;
                    }
                    //标题
                    if (!noTitle) {
                        cell = row.createCell(c);
                        cell.setCellValue(new HSSFRichTextString(field.getDescription()));
                        cell.setCellStyle(titleCellStyle);
                        String formatWidth = field.getListShowWidth();
                        if (!StringUtil.isEmpty(formatWidth)) {
                            width = Integer.parseInt(formatWidth.substring(0,
                                    formatWidth.length() - 2));
                            sheet.setColumnWidth(c, 256 * ((width + 15) / 7));
                        }
                    }
                    //非标题
                    if (columnType == ColumnType.CUSTOM_ENTITY_FIELD) {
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

                    type = field.getType();
                    //注：若字段值为RcsEntity实体对象，将该对象的值改为rcsValue
                    if (type == FieldType.Base) {
                        if (field.getIsDateField()) {
                            cellValue = CTProcesser.convertBapDateStr((String) cellValue,
                                    field.getAudDatePattern(), field.getListDatePattern());
                        }
                    } else if (type == FieldType.ManyToMany) {
                        Collection<RcsEntity> collection = null;
                        StringBuilder sb = new StringBuilder();
                        if (cellValue == null || !(cellValue instanceof Collection)) {
                            cellValue = sb.toString();
                        } else {
                            collection = (Collection<RcsEntity>) cellValue;
                            for (RcsEntity entity : collection) {
                                sb.append((Object) entity.getRcsValue()).append(",");
                            }
                            if (collection.size() > 0) {
                                cellValue = sb.deleteCharAt(sb.length() - 1).toString();
                            } else {
                                cellValue = sb.toString();
                            }
                        }
                    } else {
                        if (cellValue instanceof RcsEntity) {
                            chooseEntity = ((RcsEntity) cellValue);
                            cellValue = chooseEntity.getRcsValue();
                        }
                    }

                    //内容
                    cell = dataRow.createCell(c++);
                    cell.setCellValue(new HSSFRichTextString(String.valueOf(cellValue == null ? "" : cellValue)));
                    //为每个数据单元格创建新的样式对象，复制通用样式
                    HSSFCellStyle normalCellStyle = workbook.createCellStyle();
                    normalCellStyle.cloneStyleFrom(commonStyle);
                    //列对齐方式
                    ListAlignment align = field.getListAlign();
                    if (align == ListAlignment.center) {
                        normalCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
                    } else if (align == ListAlignment.right) {
                        normalCellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
                    } else {
                        normalCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
                    }

                    cell.setCellStyle(normalCellStyle);

                }
                noTitle = true;
            }
            workbook.write(response.getOutputStream());
        } catch (Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("CT动态页导出Excel出现错误。", e);
        }
    }

    /**
     * 查询实体列表
     *
     * @param shortEntityName   实体短名称
     * @param wrapper        查询条件包装对象
     * @param orderCondition 排序字符串
     * @return 实体数据列表
     */
    private List<?> findEntityList(String shortEntityName, WhereStatementWrapper wrapper, String orderCondition) {
        String[] ids = CurrentInfo.getRequest().getParameterValues("ck_ids");
        StringBuilder builder = new StringBuilder("from " + shortEntityName);
        List<?> list = null;
        //若传入的实体数据主键不为空，查询此实体数据对应的动态数据列表
        if (ids != null && ids.length > 0) {
            builder.append(" where id in (");
            int count = ids.length;
            for (int i = 0; i < count; i++) {
                builder.append("?,");
                if (i == count - 1) {
                    builder.deleteCharAt(builder.length() - 1).append(") ");
                }
            }
            builder.append(orderCondition);
            list = dynamicPageService.findByHql(builder.toString(), ids);
            //否则，以查询HQL作为条件查询动态数据列表
        } else {
            builder.append(wrapper.getStatement()).append(orderCondition);
            list = dynamicPageService.findByHql(builder.toString(), wrapper.getParams());
        }
        return list;
    }
}
