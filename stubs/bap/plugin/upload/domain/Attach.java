/* Stand-in for the host platform library (bap.plugin upload plug-in): an uploaded file, as seen by generated entities. */
package bap.plugin.upload.domain;

public class Attach {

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
