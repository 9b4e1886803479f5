/*
 * Manages entity scan results. It lists EntityInfo records from ScanEntityService, renders one
 * record by id, triggers a rescan, archives or deletes entities and flags fields as deleted
 * through baseDao. Mutating endpoints write "yes" or "no", and on an exception they print the
 * stack trace and write "no". The HQL updates answer "yes" only when at least one row changed, so
 * an unknown id gives "no".
 */
package bap.ct.scanentity.controller;

import bap.core.config.util.spring.SpringContextHolder;
import bap.core.controller.BaseController;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.service.ScanEntityService;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 加载扫描实体结果
 */
@RestController
@RequestMapping({"ct/scanentity"})
public class ScanEntityController extends BaseController {

    private CtFreeMarkerUtil freeMarkerProcessor = CtFreeMarkerUtil.INSTANCE;

    // May be null when injection did not happen, which is why access goes through getScanner.
    @Autowired
    private ScanEntityUtil scanner;

    private ScanEntityUtil getScanner() {
        // Falls back to a lookup in the Spring context when the injected field is null.
        if(scanner != null) return scanner;
        return SpringContextHolder.getBean(ScanEntityUtil.class);
    }

    @Autowired
    private ScanEntityService scanEntityService;

    @GetMapping("entityinfos")
    public void entityInfos(Map<String, Object> map) {
        // The key "entityInfos" must match the name the template reads.
        map.put("entityInfos", scanEntityService.getEntityInfos());
        freeMarkerProcessor.processWeb("configftl/scanentity/show_entityinfos", map);
    }

    @PostMapping("entityinfo/{entityID}")
    public void entityInfo(@PathVariable("entityID") String entityID, Map<String, Object> map) {
        // The path id is used directly as the primary key for the lookup.
        map.put("entityInfo", baseDao.get(EntityInfo.class, entityID));
        freeMarkerProcessor.processWeb("configftl/scanentity/show_entityinfo", map);
    }

    @PostMapping("manualScan")
    public void manualScan(PrintWriter writer) {
        try {
            getScanner().refresh();
            writer.print("yes");
        } catch (Exception e) {
            writer.print("no");
            e.printStackTrace();
        }
    }

    @PostMapping("archiveEntity/{entityID}")
    public void archiveEntity(PrintWriter writer, @PathVariable("entityID") String entityID, @RequestParam(value = "archive", required = false) boolean isArchive) {
        try {
            // Positional parameters bind in order: the archive flag first, then the id.
            if(baseDao.execNoResultHql("update EntityInfo set isArchive = ? where id = ?",
                    new Object[] {isArchive, entityID}) > 0) {
                writer.print("yes");
            } else {
                writer.print("no");
            }
        } catch (Exception e) {
            writer.print("no");
            e.printStackTrace();
        }
    }

    @PostMapping("deleteEntity/{entityID}")
    public void deleteEntity(PrintWriter writer, @PathVariable("entityID") String entityID) {
        try {
            // Writes "yes" whenever the delete returns without throwing, unlike the update
            // endpoints, which check affected rows.
            baseDao.delete(EntityInfo.class, new Serializable[] {entityID});
            writer.print("yes");
        } catch (Exception e) {
            writer.print("no");
            e.printStackTrace();
        }
    }

    @PostMapping("deleteField/{fieldId}")
    public void deleteField(PrintWriter writer, @PathVariable("fieldId") String fieldId) {
        try {
            // Soft delete: the field row stays and only its isDelete flag is set.
            if(baseDao.execNoResultHql("update FieldInfo set isDelete = true where id = ?", new Object[] {fieldId}) > 0) {
                writer.print("yes");
            } else {
                writer.print("no");
            }
        } catch (Exception e) {
            writer.print("no");
            e.printStackTrace();
        }
    }

    // Empty handler that writes nothing to the response.
    @GetMapping("test")
    public void test(PrintWriter writer) {

    }

}
