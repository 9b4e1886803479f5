/* Stand-in for the host platform library (bap.core): an entity that can be shown by one of its properties. */
package bap.core.domain;

public interface RcsEntity extends Idable {

    /** Name of the property shown for the entity. */
    String getRcsField();

    /** Value of that property. */
    Object getRcsValue();
}
