/* Stand-in for the host platform library (bap.plugin upload plug-in): attachments of an entity field, for generated entities. */
package bap.plugin.upload;

import bap.plugin.upload.domain.Attach;
import bap.plugins.upload.domain.Attachment;
import bap.plugins.upload.utils.UploadUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class UploadStaticUtils {

    private UploadStaticUtils() {
    }

    public static List<Attach> getAttachs(Class<?> cls, String fieldName, Serializable entityId) {
        List<Attach> attachs = new ArrayList<>();
        for (Attachment attachment : UploadUtil.getAttachments(cls, fieldName, entityId)) {
            Attach attach = new Attach();
            attach.setId(attachment.getId());
            attach.setFileName(attachment.getFileName());
            attachs.add(attach);
        }
        return attachs;
    }
}
