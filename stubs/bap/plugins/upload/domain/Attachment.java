/* Stand-in for the host platform library (bap.plugins upload plug-in): an uploaded file. */
package bap.plugins.upload.domain;

public class Attachment {

    private String id;

    private String fileName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
