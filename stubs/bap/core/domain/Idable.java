/* Stand-in for the host platform library (bap.core): an object with an identifier. */
package bap.core.domain;

import java.io.Serializable;

public interface Idable extends Serializable {

    Serializable getId();
}
