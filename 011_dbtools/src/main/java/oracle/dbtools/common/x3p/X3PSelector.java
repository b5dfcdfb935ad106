package oracle.dbtools.common.x3p;

/**
 * Something in a templated document that attributes can be matched against: an element or a set
 * of attributes.
 */
public interface X3PSelector {
}
