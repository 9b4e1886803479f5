/* Stand-in for the host platform library (bap.plugin upload plug-in): an uploaded file, as seen by generated entities. */
package bap.plugin.upload.domain;

import bap.plugins.upload.domain.Attachment;

public class Attach extends Attachment {
}
