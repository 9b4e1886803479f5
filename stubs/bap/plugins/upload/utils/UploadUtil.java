/* Stand-in for the host platform library (bap.plugins upload plug-in): relations between entity fields and uploaded file ids, kept in memory. */
package bap.plugins.upload.utils;

import bap.plugins.upload.domain.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upload service itself (storing files, their names) belongs to the host; this stand-in only
 * records which file ids belong to which entity field, per (entity class, field, entity id).
 */
public final class UploadUtil {

    private static final Map<String, List<String>> RELATIONS = new HashMap<>();

    private UploadUtil() {
    }

    /** Adds the file ids to the field of the entity. */
    public static synchronized void saveAttachRelation(Class<?> cls, String fieldName, Serializable entityId,
                                                       String[] fileIds) {
        List<String> ids = RELATIONS.get(key(cls, fieldName, entityId));
        if (ids == null) {
            ids = new ArrayList<>();
            RELATIONS.put(key(cls, fieldName, entityId), ids);
        }
        ids.addAll(Arrays.asList(fileIds));
    }

    /** Replaces the file ids of the field of the entity. */
    public static synchronized void updateAttachmentRow(Class<?> cls, String fieldName, Serializable entityId,
                                                        String[] fileIds) {
        RELATIONS.put(key(cls, fieldName, entityId), new ArrayList<>(Arrays.asList(fileIds)));
    }

    /**
     * Removes the relations of the field for those entities. Files are kept by the host's upload
     * service, so isDeleteFile has nothing to act on here.
     */
    public static synchronized void deleteAttachmentRow(String[] entityIds, Class<?> cls, String fieldName,
                                                        boolean isDeleteFile) {
        for (String entityId : entityIds) {
            RELATIONS.remove(key(cls, fieldName, entityId));
        }
    }

    /** One attachment (with its id) per recorded file id; file names are not known here. */
    public static synchronized List<Attachment> getAttachments(Class<?> cls, String fieldName,
                                                               Serializable entityId) {
        List<Attachment> attachments = new ArrayList<>();
        List<String> ids = RELATIONS.get(key(cls, fieldName, entityId));
        if (ids != null) {
            for (String id : ids) {
                Attachment attachment = new Attachment();
                attachment.setId(id);
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    private static String key(Class<?> cls, String fieldName, Serializable entityId) {
        return cls.getName() + "#" + fieldName + "#" + entityId;
    }
}
